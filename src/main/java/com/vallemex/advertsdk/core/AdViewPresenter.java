/*
 * Binds an ad view and its data to a renderer, then drives the showing of the ad. bind must run
 * before load: bind keeps a weak reference to the view, casts the data, creates the renderer
 * through createRenderer and calls bindView. load then marks the owning container as displayed,
 * queues an AdLoadTask on the shared executor and hands the view, the data and itself to the
 * renderer. Errors from either step go to the listener instead of being thrown. The listener is
 * cast to BaseAdContainer.ErrorForwarder to reach its container.
 */
package com.vallemex.advertsdk.core;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.vallemex.advertsdk.utils.KKLog;

import java.lang.ref.WeakReference;

public abstract class AdViewPresenter<V extends View, M extends AdData2> {
    public WeakReference<V> viewRef;
    public ViewHolder<V, M> renderer;
    public M data;
    public ErrorListener listener;

    /**
     * Only the release of the back key is consumed, and only when the renderer is a
     * ViewHolderImpl. If onBackPressed reports that it handled the press, the container skips the
     * current ad. The same boolean is returned so the caller knows the key was used.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (renderer instanceof ViewHolderImpl) {
                boolean result = ((ViewHolderImpl) renderer).onBackPressed();
                if (result && listener != null) {
                    // 返回键逻辑已处理，结束当前广告
                    ((BaseAdContainer.ErrorForwarder) listener).container.skipAd();
                }
                return result;
            }
        }
        return false;
    }

    public final void bind(View view, AdData2 data) {
        viewRef = new WeakReference<>((V) view);//仅引用不持有
        this.data = (M) data;

        // If renderer creation or bindView throws, renderer may stay null, and load later skips
        // the renderer step.
        try {
            renderer = createRenderer();
            bindView(viewRef.get(), this.data);
        } catch (Throwable e) {
            e.printStackTrace();

            if (listener != null) {
                listener.onFailure(e);
            }
        }
    }

    // 广告数据填充
    public void load() {
        if (listener != null) {
            BaseAdContainer container = ((BaseAdContainer.ErrorForwarder) listener).container;
            // When the container already reports a state at or after display, only a log line is
            // written, so display and the load task are not repeated on a second load.
            if (container.adStatus.isAfterDisplay()) {
                KKLog.i(StringDecoder.decode("", ""));
            } else {
                KKLog.i(StringDecoder.decode("", ""));
                container.displayAd();
                TaskExecutor taskExecutor = ThreadConfig.taskExecutor;
                AdLoadTask reportTask = new AdLoadTask(data);
                taskExecutor.executor.execute(reportTask);
            }
        }

        try {
            // The renderer gets data, presenter and view reference just before bind, so it always
            // sees the values from the latest bind call.
            if (renderer != null) {
                renderer.adData = data;
                renderer.presenter = this;
                renderer.viewRef = viewRef;
                renderer.bind();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                AdException adException = new AdException(StringDecoder.decode("", ""), e);
                listener.onFailure(adException);
            }
        }
    }

    // 创建渲染器
    public abstract ViewHolder<V, M> createRenderer();

    public abstract V createView(Context context, AdLayoutHelper layoutHelper);

    public abstract void unbindView(V view);

    public abstract void bindView(V view, M data);

}
