/*
 * Adapts Animatable2 drawable callbacks to an abstract class whose start and end hooks do nothing
 * until a subclass overrides them; getCallback builds one forwarding callback and returns that
 * same instance on every later call.
 */
package unnamed;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public abstract class AnimatedDrawableListener {


    Animatable2.AnimationCallback callback;

    /**
     * Returning one instance lets a caller unregister exactly the object it registered.
     */
    Animatable2.AnimationCallback getCallback() {
        if (callback == null) {
            callback = new Animatable2.AnimationCallback() {

                @Override
                public void onAnimationEnd(Drawable drawable) {
                    AnimatedDrawableListener.this.onAnimationEnd(drawable);
                }

                @Override
                public void onAnimationStart(Drawable drawable) {
                    AnimatedDrawableListener.this.onAnimationStart(drawable);
                }
            };
        }
        return callback;
    }


    public void onAnimationStart(Drawable drawable) {

    }

    public void onAnimationEnd(Drawable drawable) {

    }
}
