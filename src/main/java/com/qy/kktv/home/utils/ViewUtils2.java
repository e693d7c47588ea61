/*
 * Static view helpers for leanback screens. They capture activity screenshots and save or load one
 * fixed screenshot file on external storage. They predict where the item at a given position of a
 * VerticalGridView will sit on screen, set view sizes and animate widths with an animator kept in
 * a view tag. They also toggle grid focus and scrolling around transitions, show or hide the soft
 * keyboard, play a nudge animation and store data in view tags. The methods share no fields;
 * shared state lives only in view tags and in the file that saveToSD writes and getScreenBitmap
 * reads.
 */
package com.qy.kktv.home.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.qy.kktv.home.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewUtils2 {

    public static Bitmap activityShot(Activity activity) {
        /*获取windows中最顶层的view*/
        View view = activity.getWindow().getDecorView();
        // The crop below must fit inside the drawing-cache bitmap, otherwise createBitmap throws
        // IllegalArgumentException.
        view.buildDrawingCache();

        /*获取状态栏高度*/
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);

        // The top of the visible frame is taken as the status bar height. For a 1080-high display
        // with top 40, the result is 1040 rows starting at row 40.
        int statusBarHeights = rect.top;
        Display display = activity.getWindowManager().getDefaultDisplay();

        /*获取屏幕宽和高*/
        int widths = display.getWidth();
        int heights = display.getHeight();

        /*允许当前窗口保存缓存信息*/
        view.setDrawingCacheEnabled(true);

        /*去掉状态栏*/
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeights, widths, heights - statusBarHeights);

        /*销毁缓存信息*/
        view.destroyDrawingCache();
        return bmp;
    }

    /**
     * Predicts the rect of the item at currentPosition when items are scrollDistance apart and
     * targetItemHeight tall. Near the start, or when all items fit, the item is at its natural
     * offset. Near the end it is pinned so the last item touches the bottom; otherwise it is
     * centred. Returns null while the grid has no height.
     */
    public static Rect getCategoryTargetItemPosition(VerticalGridView gridView, int scrollDistance, int targetItemHeight, int currentPosition) {
        int recyclerViewHeight = gridView.getHeight();
        int recyclerViewWidth = gridView.getWidth();

        if (recyclerViewHeight != 0) {
            Rect rectPosition = null;
            // Centred slot: with a grid height of 1000 and an item height of 100, top.top is 450.
            Rect top = new Rect(0, (recyclerViewHeight - targetItemHeight) / 2, recyclerViewWidth, (recyclerViewHeight - targetItemHeight) / 2 + targetItemHeight);
            // A layout manager must already be set on the grid.
            int itemCount = gridView.getLayoutManager().getItemCount();
            // Example with height 1000, item 100, spacing 120 and 20 items: position 2 gives 240 <
            // 450, so its rect starts at 240.
            if (((itemCount - 1) * scrollDistance + targetItemHeight < recyclerViewHeight) || currentPosition * scrollDistance < top.top) {
                rectPosition = new Rect(
                        0,
                        currentPosition * scrollDistance,
                        recyclerViewWidth,
                        currentPosition * scrollDistance + targetItemHeight
                );
            } else {
                // Position 18 leaves 1*120+100 = 220 from its top to the end, under 1000-450 =
                // 550, so it starts at 1000-220 = 780. Position 10 leaves 1180 and stays centred.
                if (((itemCount - currentPosition - 1) * scrollDistance + targetItemHeight) < recyclerViewHeight - top.top) {
                    rectPosition = new Rect(
                            0,
                            recyclerViewHeight - ((itemCount - currentPosition - 1) * scrollDistance + targetItemHeight),
                            recyclerViewWidth,
                            recyclerViewHeight - ((itemCount - currentPosition - 1) * scrollDistance + targetItemHeight) + targetItemHeight
                    );
                } else {
                    // 保持居中位置
                    rectPosition = top;
                }
            }

            return rectPosition;
        } else {
            return null;
        }
    }

    /**
     * Loads screenShots/Screenshot.jpg under external storage, the file saveToSD writes, or
     * returns null if it is absent. BitmapFactory detects the format from the file's content.
     */
    public static Bitmap getScreenBitmap() {
        //设置存储地址
        String IMAGEPATHFOLDER = "screenShots";
        String IMAGE_NAME = "Screenshot.jpg";
        String myjpegpath = String.format("%s/%s/%s", Environment.getExternalStorageDirectory().toString(), IMAGEPATHFOLDER, IMAGE_NAME);
        File file = new File(myjpegpath);
        if (file.exists()) {
            return BitmapFactory.decodeFile(myjpegpath);
        }
        return null;
    }

    /**
     * Same placement as getCategoryTargetItemPosition with the spacing equal to the item height.
     * Here the fit test is itemCount*height against the grid height, and the end test counts the
     * current item itself.
     */
    public static Rect getTargetItemPosition(VerticalGridView gridView, int targetItemHeight, int currentPosition) {
        int recyclerViewHeight = gridView.getHeight();
        int recyclerViewWidth = gridView.getWidth();

        if (recyclerViewHeight != 0) {
            Rect rectPosition = null;
            Rect top = new Rect(0, (recyclerViewHeight - targetItemHeight) / 2, recyclerViewWidth, (recyclerViewHeight - targetItemHeight) / 2 + targetItemHeight);
            int itemCount = gridView.getLayoutManager().getItemCount();
            // Example with height 1000, item 100, 20 items and top.top 450: position 3 gives 300 <
            // 450, so it takes the natural rect at 300.
            if (((itemCount * targetItemHeight >= recyclerViewHeight) && (currentPosition * targetItemHeight >= top.top))) {
                // Position 17 leaves 3*100 = 300 < 550, so it starts at 700 and item 19 ends at
                // 1000. Position 10 leaves 1000 and is centred.
                if (((itemCount - currentPosition) * targetItemHeight) < recyclerViewHeight - top.top) {
                    rectPosition = new Rect(
                            0,
                            recyclerViewHeight - ((itemCount - currentPosition) * targetItemHeight),
                            recyclerViewWidth,
                            recyclerViewHeight - ((itemCount - currentPosition) * targetItemHeight) + targetItemHeight
                    );
                } else {
                    // 保持居中位置
                    rectPosition = top;
                }
            } else {
                rectPosition = new Rect(
                        0,
                        currentPosition * targetItemHeight,
                        recyclerViewWidth,
                        currentPosition * targetItemHeight + targetItemHeight
                );
            }

            return rectPosition;
        } else {
            return null;
        }
    }

    public static void hideSoftInputFromWindow(EditText editText) {

        // TYPE_CLASS_TEXT replaces whatever input type the field had, including password
        // variations.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.requestFocus();
        InputMethodManager imm =
                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * Animates layout width from the current width to expectedWidth. One ValueAnimator per view is
     * kept under tag_item_width_anim, so a later call retargets and restarts it instead of adding
     * a second animator.
     */
    public static void layoutWidthAnimation(final View view, int expectedWidth, long duration) {
        int curWidth = view.getWidth();


        Object tag = view.getTag(R.id.tag_item_width_anim);
        ValueAnimator va;
        if ((tag != null) && (tag instanceof ValueAnimator)) {
            va = (ValueAnimator) tag;
            // The reused animator keeps its linear interpolator and width listener; only the
            // endpoints and duration change.
            va.setIntValues(curWidth, expectedWidth);
            va.setDuration(duration);
            va.start();
        } else {
            va = ValueAnimator.ofInt(curWidth, expectedWidth);
            va.setDuration(duration);
            va.setInterpolator(new LinearInterpolator());
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator va) {
                    int value = (Integer) va.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // A view without layout params is skipped on each frame, so its width never
                    // changes.
                    if (layoutParams != null) {
                        layoutParams.width = value;
                        view.setLayoutParams(layoutParams);
                    }
                }
            });
            view.setTag(R.id.tag_item_width_anim, va);
            va.start();
        }


    }

    /**
     * Converts rect in place from the descendant's coordinates to viewGroup's. It returns false
     * instead of throwing when the view is not a descendant.
     */
    public static boolean offsetDescendantRectToMyCoords(ViewGroup viewGroup, View descendant, Rect rect) {
        try {
            viewGroup.offsetDescendantRectToMyCoords(descendant, rect);
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 在过度完成以后需要打开
     **/
    public static void onTransitionEnd(VerticalGridView gridView) {
        // Re-enables pruning and focus search, which onTransitionStart turned off. It also turns
        // on child layout animation and scrolling, which onTransitionStart does not change.
        if (gridView != null) {
            gridView.setAnimateChildLayout(true);
            gridView.setPruneChild(true);
            gridView.setFocusSearchDisabled(false);
            gridView.setScrollEnabled(true);
        }
    }

    /**
     * 在过度开始前就需要关闭
     **/
    public static void onTransitionStart(VerticalGridView gridView) {
        if (gridView != null) {
            // Keeps offscreen children attached and stops focus from moving while a transition
            // runs. Pair this call with onTransitionEnd.
            gridView.setPruneChild(false);
            gridView.setFocusSearchDisabled(true);
        }
    }


    /**
     * 按方向(0~3)播放一次往返抖动动画，其他值不做处理
     **/
    public static void performDisableAnimation(View view, int direction) {
        if (view == null) {
            return;
        }
        Animation animation = null;

        // 0 nudges left 20 px, 1 down 50, 2 right 20 and 3 up 50. -1 and any other value leave
        // animation null.
        switch (direction) {
            case -1:
                break;
            case 0:
                animation = new TranslateAnimation(0.0f, -20.0f, 0.0f, 0.0f);
                break;
            case 1:
                animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 50.0f);
                break;
            case 2:
                animation = new TranslateAnimation(0.0f, 20.0f, 0.0f, 0.0f);
                break;
            case 3:
                animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -50.0f);
                break;
        }

        if (animation != null) {
            animation.setDuration(200);
            // One reversed repeat plays out and back, 400 ms in total, and ends at the start
            // position.
            animation.setRepeatCount(1);
            animation.setRepeatMode(Animation.REVERSE);
            view.startAnimation(animation);
        }


    }

    public static void performLayoutWidthAnimation(final View view, int expectedWidth) {
        layoutWidthAnimation(view, expectedWidth, 300);
    }

    /**
     * 立即执行动画
     *
     * @param view
     * @param expectedWidth
     */
    public static void performLayoutWidthAnimationImmediately(View view, int expectedWidth) {
        // A duration of 0 still goes through the shared tag animator, so a running width animation
        // on the view is retargeted rather than left running.
        layoutWidthAnimation(view, expectedWidth, 0);

    }


    public static void performTextColorAnimation(int color, TextView view) {
        // No animation runs here; the color is set directly, and only when it differs.
        if (view.getCurrentTextColor() == color) {
            return;
        }

        view.setTextColor(color);

    }


    /**
     * Writes the bitmap as PNG to the fixed file screenShots/Screenshot.jpg under external
     * storage, replacing any earlier file. Returns null only when storage is not mounted.
     */
    public static String saveToSD(Bitmap mBitmap) {
        String path = null;
        //设置存储地址
        String IMAGEPATHFOLDER = "screenShots";
        String IMAGEPATH = Environment.getExternalStorageDirectory().toString() + "/" + IMAGEPATHFOLDER;
        String IMAGE_NAME = "Screenshot.jpg";
        FileOutputStream outputStream = null;
        //判断系统的存储状态
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String file = Environment.getExternalStorageDirectory().toString();
            path = String.format("%s/%s/%s", file, IMAGEPATHFOLDER, IMAGE_NAME);
            File fileIMG = new File(file + "/" + IMAGEPATHFOLDER);
            if (!fileIMG.exists()) {
                fileIMG.mkdirs();
            }
            File myjpegpath = new File(path);

            if (myjpegpath.exists()){
                myjpegpath.delete();
            }
            if (!myjpegpath.exists()) {
                try {
                    myjpegpath.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // 获取文件更流对象
                outputStream = new FileOutputStream(myjpegpath);
                // For lossless PNG, the quality value 100 has no effect.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);// 把数据写入文件
                outputStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        // 关闭流
                        outputStream.close();
                    }
                    // The path is set in finally, so it is returned even when the write threw. A
                    // non-null result therefore only shows that storage was mounted.
                    path = IMAGEPATH + "/" + IMAGE_NAME;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }
    public static void setHorseRaceLamp(TextView tv, boolean horseRaceLamp) {
        // The marquee scrolls only while the TextView is single-line and selected or focused. A
        // limit of -1 repeats it without end.
        tv.setEllipsize(horseRaceLamp ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        tv.setMarqueeRepeatLimit(-1);
    }
    public static void setItem(View view, Object data) {
        if (view == null) {
            return;
        }
        // A null view is ignored, as in setViewHolder.
        view.setTag(R.id.tag_item_data, data);
    }

    public static boolean setViewHeight(View view, int height) {
        // This compares against the laid-out height. A view not yet laid out reads 0, so a target
        // of 0 returns false without touching its params.
        if (view.getHeight() == height) {
            return false;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            // When params are missing, width defaults to MATCH_PARENT.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , height);
        }
        else{
            layoutParams.height = height;
        }

        view.setLayoutParams(layoutParams);
        return true;
    }

    public static void setViewHolder(View view, androidx.leanback.widget.Presenter.ViewHolder holder) {
        if (view == null) {
            return;

        }
        view.setTag(R.id.tag_item_holder, holder);
    }

    public static boolean setViewWidth(View view, int width) {

        if (view.getWidth() == width) {
            return false;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            // When params are missing, height defaults to MATCH_PARENT.
            layoutParams = new ViewGroup.LayoutParams(width , ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams.width = width;
        }

        view.setLayoutParams(layoutParams);


        return true;
    }
    public static void showSoftInputFromWindow(EditText editText){
        // Forces plain text input and focus before asking the input method to show the keyboard
        // for this field.
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

}
