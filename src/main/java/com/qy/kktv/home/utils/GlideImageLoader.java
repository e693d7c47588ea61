/*
 * Static helpers that wrap Glide to put images into ImageViews or view backgrounds from URLs,
 * resource ids, files and bitmaps. They differ in crop shape, placeholder and error drawables, and
 * cache policy, and there are also helpers to trim Glide's memory and to pause or resume requests.
 * Most calls sit in a try/catch that swallows exceptions, so a request Glide refuses to start
 * leaves the view unchanged instead of crashing. The Activity overloads that take a URL first
 * check isActivityDestroyed, because Glide.with throws for a destroyed activity.
 */
package com.qy.kktv.home.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.qy.kktv.home.R;

import java.io.File;

public class GlideImageLoader {

    /**
     * Glide requires clearMemory to run on the main thread. A null context is ignored.
     */
    public static void clearMemoryCache(Context context){
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }

    /**
     * 在内存卡空间不足或者程序需要主动释放空间时调用，该方法通过传入不同的内存级别，回收不同的资源。
     * @param context
     * @param level
     */
    public static void trimMemory(Context context,int level){
        // The level is expected to be a ComponentCallbacks2 trim level, such as the one passed to
        // onTrimMemory.
        if (context != null) {
            Glide.get(context).trimMemory(level);
        }
    }

    /**
     * Skipping the memory cache means each call decodes again from the disk cache or the network,
     * but the circle-cropped result is still stored on disk.
     */
    public static void displayCircleImage(Context context,String url,ImageView imageView){
        try {
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .skipMemoryCache(true)//跳过内存缓存
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(imageView);
        }catch (Exception e){

        }
    }


    /**
     * Plain resource loads with no placeholder, error drawable or transformation.
     */
    public static void displayImage(Context context, int resId,ImageView imageView) {
        try {
            Glide.with(context).load(resId)
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    public static void displayImage(Activity activity, int resId,ImageView imageView) {
        try {
            Glide.with(activity).load(resId)
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * The same drawable serves as placeholder and error image, so the view shows it while loading
     * and keeps it if the load fails.
     */
    public static void displayImage(Context context, String url,ImageView imageView,Drawable errDrawable) {

        try {
            Glide.with(context)
                    .load(url)
                    .apply(new RequestOptions().placeholder(errDrawable).error(errDrawable))
                    .into(imageView);
        }catch (Exception e){

        }
    }

    /**
     * Returns before touching the view when the activity is gone, so the view keeps whatever it
     * showed before.
     */
    public static void displayImage(Activity activity, String url,ImageView imageView,Drawable errDrawable) {
        if (isActivityDestroyed(activity)){
            return;
        }
        try {
            Glide.with(activity)
                    .load(url)
                    .apply(new RequestOptions().placeholder(errDrawable).error(errDrawable).skipMemoryCache(false))
                    .into(imageView);
        }catch (Exception e){

        }
    }

    /**
     * dontAnimate removes the cross-fade, so the image replaces the view's content at once.
     */
    public static void displayImage(Context context, String url,ImageView imageView, int errorImage) {
        try {
            Glide.with(context)
                    .load(url)
                    .apply(new RequestOptions().error(errorImage))
                    .dontAnimate()
                    .skipMemoryCache(false)
                    .into(imageView);
        }catch (Exception e){
        }
    }

    /**
     * Resource-id version of the circle crop above, with the same cache settings.
     */
    public static void displayCircleImage(Context context,int resId,ImageView imageView){
        try {
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
            Glide.with(context)
                    .load(resId)
                    .apply(requestOptions)
                    .skipMemoryCache(true)//跳过内存缓存
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(imageView);
        }catch (Exception e){

        }
    }

    public static void displayImage(Activity activity, String url,ImageView imageView) {
        if (isActivityDestroyed(activity)){
            return;
        }
        try {
            Glide.with(activity)
                    .load(url)
                    .apply(new RequestOptions().skipMemoryCache(false))
                    .into(imageView);
        }catch (Exception e){

        }
    }

    public static void displayImage(Context context,String url,ImageView imageView) {
        try {
            Glide.with(context)
                    .load(url)
                    .apply(new RequestOptions().skipMemoryCache(false))
                    .into(imageView);
        }catch (Exception e){

        }
    }

    /**
     * Glide.with(fragment) throws for a fragment that is not attached, and getActivity() is null
     * in that state.
     */
    public static void displayImage(Fragment fragment, String url,ImageView imageView) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        try {
            Glide.with(fragment).load(url).into(imageView);
        }catch (Exception e){

        }

    }

    /**
     * Both caches are bypassed, so a file rewritten at the same path always shows its current
     * content.
     */
    public static void displayImage(Context context, File file,ImageView imageView) {
        if (context == null) {
            return;
        }
        try {
            Glide.with(context)
                    .load(file)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageView);
        }catch (Exception e){
        }
    }

    /**
     * errDrawable is the placeholder, and it is also set at once through onLoadFailed on the
     * target that into returns. The loaded image replaces it when it arrives.
     */
    public static void displayImageSkipMemory(Context context, String url, ImageView imageView, Drawable errDrawable) {
        try {
            Glide.with(context)
                    .load(url)
                    .apply(new RequestOptions().placeholder(errDrawable).skipMemoryCache(true)).into(imageView).onLoadFailed(errDrawable);
        }catch (Exception e){
        }
    }

    /**
     * A SimpleTarget is used because the image goes to setBackground, not to an ImageView's
     * source; the view may be null, in which case the result is dropped.
     */
    public static void loadBackground(Context context, int drawable, View targetView) {

        try {
            Glide.with(context).load(drawable).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (targetView != null) {
                        targetView.setBackground(resource);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Same as the Context version, but the request follows the activity's lifecycle.
     */
    public static void loadBackground(Activity activity, int drawable, View targetView) {

        try {
            Glide.with(activity).load(drawable).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (targetView != null) {
                        targetView.setBackground(resource);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * radius is in pixels and is applied by RoundedCorners after Glide's default scaling.
     */
    public static void displayRounderImage(Context context, String url, ImageView imgShow, int radius) {
        try {
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(radius));
            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .into(imgShow);
        }catch (Exception e){
        }
    }

    /**
     * The placeholder shows until the bitmap is set; the result is not kept in the memory cache.
     */
    public static void displayBitmap(Context context, Bitmap bitmap, int placeholderResId, ImageView imgPhoto) {
        try {
            Glide.with(context).load(bitmap)
                    .apply(new RequestOptions().placeholder(placeholderResId))
                    .skipMemoryCache(true)
                    .into(imgPhoto);
        }catch (Exception e){

        }
    }

    /**
     * Loads the image off screen at 1920x1080, keeps the transformed result in the disk cache and
     * writes the bitmap through FileUtil.savaFileToSD under "startpic". Returning false lets Glide
     * go on with normal handling; returning true on failure marks the failure as handled. This
     * method has no surrounding try/catch.
     */
    public static void saveToSD(Context context, String uri) {
        Glide.with(context).asBitmap().load(uri)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            FileUtil.savaFileToSD("startpic", resource);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return true;
                    }
                }).override(1920, 1080)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .preload();
    }


    /**
     * Restarts requests that pauseRequest stopped for this fragment; the two calls are meant to be
     * used as a pair.
     */
    public static void resumeRequest(Fragment fragment) {
        Glide.with(fragment).resumeRequests();
    }

    public static void pauseRequest(Fragment fragment) {
        Glide.with(fragment).pauseRequests();
    }

    /**
     * The corner radius comes from a dimension resource and is cut to whole pixels. override(900,
     * 250) fixes the decode size no matter how large the view is.
     */
    public static void displayRoundedCornersImage(Context context, String url, int placeresid, ImageView imageView) {
        if (null != context) {
            try {
                // corner radius taken from a dimension resource
                RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners((int) context.getResources().getDimension(R.dimen.image_round_corner)))
                        .placeholder(placeresid)
                        .override(900,250);
                Glide.with(context)
                        .load(url)
                        .apply(requestOptions)
                        .dontAnimate()
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Activity.isDestroyed exists only from API 17, so on older devices isFinishing is the only
     * check.
     */
    private static boolean isActivityDestroyed(Activity activity) {
        if (activity == null) {
            return true;
        }
        if (activity.isFinishing()){
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return true;
        }
        return false;
    }
}
