/*
 * Radio "now playing" card. refreshData shows the channel name and a circular cover, then starts
 * two effects: a spinning cover and three note images that drift outward and fade. The note
 * AnimatorSet restarts itself each time it ends, until the stopped flag is set. Start and stop go
 * through a main-looper Handler, so they run in the order they were posted. The stopped flag,
 * musicAnimator and animators are shared between the start path and the stop path.
 */
package com.qy.kktv.home.radio;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qy.kktv.home.R;
import com.qy.kktv.home.channel.RhythmView;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.utils.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RadioView extends FrameLayout {
    private Context context;
    private ImageView albumImage;
    private TextView titleText;
    private RhythmView rhythmViewFirst;
    private RhythmView rhythmViewSecond;
    private RhythmView rhythmViewThird;
    private AnimatorSet musicAnimator;
    private ImageView[] noteViews;
    private List<Animator> animators;
    /**
     * Read when the note animation ends; it is set true only by the posted stop runnable and reset
     * to false by each startMusicAnimation.
     */
    private boolean stopped = false;

    public RadioView(Context context) {
        this(context, null);
    }

    public RadioView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RadioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns null unless all three arrays hold exactly three items. Otherwise it returns nine
     * animators, three per note. translationX goes to (i-1)*20 px, which is -20, 0 and 20.
     * translationY goes to distance*cos(rad)+0.5 cast to int, which truncates toward zero: a
     * distance of 28 at π gives -27.5, so -27, moving the note upward.
     */
    private List<Animator> createRadioNotationAnim(ImageView[] noteViews, double[] radArray, int[] distanceArray) {
        if (null == noteViews || null == radArray || null == distanceArray || noteViews.length != radArray.length ||
            noteViews.length != distanceArray.length || noteViews.length != 3) {
            return null;
        }
        ArrayList<Animator> anims = new ArrayList<Animator>();

        // 处理每一个Note符号
        for (int i = 0; i < noteViews.length; i++) {
            ImageView noteView = noteViews[i];
            double rad = radArray[i];
            int distance = distanceArray[i];

            // 根据弧度计算坐标并产生动画
            ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(noteView, "translationX", 0f, (i - 1) * 20);
            ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(noteView, "translationY", 0f, ((int) (distance * Math.cos(rad) + 0.5)));
            // Alpha goes 0 to 1 and back to 0, so each note fades in and then out within one
            // cycle.
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(noteView, "alpha", 0, 1, 0);

            anims.add(translationXAnim);
            anims.add(translationYAnim);
            anims.add(alphaAnim);
        }

        return anims;
    }


    public void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_radio_view, this);
        albumImage = findViewById(R.id.iv_album);
        titleText = findViewById(R.id.tv_title);
        rhythmViewFirst = findViewById(R.id.rytmv_first);
        rhythmViewSecond = findViewById(R.id.rytmv_second);
        rhythmViewThird = findViewById(R.id.rytmv_third);
        // The array order sets each note's angle and distance: the middle slot (angle π, the dp_28
        // distance, x offset 0) goes to R.id.third.
        noteViews = new ImageView[] {
                findViewById(R.id.first),
                findViewById(R.id.third),
                findViewById(R.id.second),
        };
    }

    /**
     * stopPlayAnimation only posts its work to the main looper, so the start is posted after it:
     * the new animation runs once the old one has stopped.
     */
    public void refreshData(DataChannel channel) {
        // 停止动画效果
        stopPlayAnimation();
        // Even for a null channel the stop has already been posted, so the animations end while
        // the old title and cover remain.
        if (channel == null) {
            return;
        }
        titleText.setText("正在收听:" + channel.getChannelName());
        rhythmViewFirst.setVisibility(VISIBLE);
        rhythmViewSecond.setVisibility(VISIBLE);
        rhythmViewThird.setVisibility(VISIBLE);

        // An empty or null picture URL falls back to the bundled default cover.
        if (!TextUtils.isEmpty(channel.getPic())) {
            GlideImageLoader.displayCircleImage(context, channel.getPic(), albumImage);
        } else{
            GlideImageLoader.displayCircleImage(context, R.drawable.default_radio_cover_img, albumImage);
        }

        // 被收听中，启动动画效果
        mainHandler.post(this::startPlayAnimation);
    }

    public void startMusicAnimation() {
        stopped = false;
        // Each cycle builds a new AnimatorSet and replaces the previous reference, which
        // stopPlayAnimation then cancels.
        musicAnimator = new AnimatorSet();
        double[] rads = {3 * Math.PI / 4, Math.PI, 5 * Math.PI / 4};
        int[] distances = new int[] {
            (int) context.getResources().getDimension(R.dimen.dp_18),
            (int) context.getResources().getDimension(R.dimen.dp_28),
            (int) context.getResources().getDimension(R.dimen.dp_18),
        };
        animators = createRadioNotationAnim(noteViews, rads, distances);
        if (animators != null && !animators.isEmpty()) {
            musicAnimator.playTogether(animators);
        }

        // 设置动画的时间跨度
        musicAnimator.setDuration(3000);
        // 启动动画
        musicAnimator.start();
        // The listener is added after start(), so only the end callback matters. Cancelling an
        // AnimatorSet also ends it, which is why stopped must be true before cancel() for the loop
        // not to restart.
        musicAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(!stopped) {
                    startMusicAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
    }

    public void startPlayAnimation() {
        startRotateAnimation(albumImage);
    }

    public void startRotateAnimation(View view) {
        // The rotation comes from a resource; the linear interpolator keeps its speed constant.
        // This method also starts the note loop, so one call starts both effects.
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.cd_rotate_animation);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        view.startAnimation(rotate);
        startMusicAnimation();
    }

    public void stopPlayAnimation() {
        // The body runs on the main thread, behind any already-posted work. stopped is set before
        // cancel() so that the end callback cancel() triggers does not start a new cycle.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopped = true;
                albumImage.clearAnimation();
                if (animators != null) {
                    // Clears the list, but the current set keeps the animators it was built from;
                    // cancel() is what stops them.
                    animators.clear();
                }
                // cancel() is called only while the set is running.
                if (musicAnimator != null && musicAnimator.isRunning()) {
                    musicAnimator.cancel();
                }
                for (int i = 0; i < noteViews.length; i++) {
                    // clearAnimation removes view Animations only; the property animators on the
                    // notes are stopped by the cancel above.
                    noteViews[i].clearAnimation();
                }
            }
        });
    }
}
