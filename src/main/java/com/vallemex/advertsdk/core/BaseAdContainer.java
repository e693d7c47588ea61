/*
 * Base class for an ad container that takes one ad from request to display to teardown. show()
 * reads an ad code from shared preferences, and loadAd() registers the key listener, starts a
 * timeout task and posts the ad request through the AdLoader. The loader calls back into showAd(),
 * which builds the view through the current AdSlot's presenter, places it in the Activity and
 * binds the data. Later events are logged here and then applied on the main thread by a handleX
 * method, which checks AdStatus, notifies the OnAdStatusListener and calls dispose(). AdStatus is
 * shared mutable state that every step reads and updates; reportFailure() is the common failure
 * path.
 */
package com.vallemex.advertsdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.vallemex.advertsdk.core.external.AdPosition;
import com.vallemex.advertsdk.core.external.IAdContainer;
import com.vallemex.advertsdk.core.external.listener.OnAdStatusListener;
import com.vallemex.advertsdk.utils.KKLog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAdContainer implements IAdContainer, AdLifecycleHandler {

    public final AdLoader loader;
    public final AdType adType;
    public AdPosition adPosition;
    public WeakReference<Context> contextRef;
    public WeakReference<ViewGroup> containerRef;
    public SparseArray<AdSlot<?, ?, ?>> viewHolders;
    public OnAdStatusListener statusListener;
    public AdStatus adStatus = null;
    public AdSlot<?, ?, ?> currentHolder = null;

    /**
     * Delay in milliseconds before the NotDisplayCheckTask runs; setTimeOut can only raise it to
     * 3000 or more.
     */
    public Long timeOut = 3 * 1000L;
    public Timer timer = null;
    public TimerTask timerTask = null;

    /**
     * Only this two-argument constructor calls initialize(), and it does so after the
     * three-argument constructor has set the fields. Code that uses the three-argument constructor
     * directly has to call initialize() itself.
     */
    public BaseAdContainer(Context context, AdType type) {
        this(context, type, AdPosition.DEFAULT);
        initialize();
    }

    public BaseAdContainer(Context context, AdType type, AdPosition position) {
        adPosition = position;
        adType = type;
        contextRef = new WeakReference<>(context);
        loader = new AdLoader(this);
        adStatus = new AdStatus();
        EventLogger.logValue(100, null,
                StringDecoder.decode("", "")
                        + adStatus.getUuid()
                        + StringDecoder.decode("", "") + type.name());
    }

    /**
     * Creates the SparseArray on first use and keys it by type.getType(), so a second holder with
     * the same slot type replaces the first.
     */
    public void putHolder(SlotType type, AdSlot<?, ?, ?> holder) {
        if (viewHolders == null) {
            viewHolders = new SparseArray<>();
        }

        viewHolders.put(type.getType(), holder);
    }

    /**
     * Logs event 202, then wraps the exception in an AdException and sends it through the common
     * failure path.
     */
    public void onError(Exception e) {
        EventLogger.logEvent(202, null, e.getMessage(), e);
        reportFailure(new AdException(StringDecoder.decode("",
                "") + e.getMessage(), e));
    }

    @Override
    public IAdContainer close() {
        // Does nothing until currentHolder is set. handleClose() then acts only while the status
        // is before display.
        if (currentHolder != null) {
            EventLogger.logEvent(121,
                    currentHolder.presenter.data.adModel,
                    null,
                    null);
            MainThreadRunner.instance.runOnMainThread(() -> {
                handleClose();
            });
        }
        return this;
    }

    public Context getContext() {
        return contextRef.get();
    }

    public ViewGroup getContainer() {
        return containerRef == null ? null : containerRef.get();
    }

    /**
     * Cancels the timers, unregisters the key listener and releases the current holder, keeping
     * its view so the finally block can detach it even if a step throws.
     */
    public void dispose() {
        View addedView = null;
        try {
            KKLog.i(adStatus.toString());
            cancelTimers();
            ListenerRegistry.getInstance().keyListeners.remove(keyListener);
            if (currentHolder != null) {
                addedView = currentHolder.presenter.viewRef == null ? null : (View) currentHolder.presenter.viewRef.get();
                currentHolder.release();
                currentHolder = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error(StringDecoder.decode("", "")
                    + e.getMessage());
        } finally {
            if (addedView != null) {
                // The detach listener stored in the view tag calls terminateAd(). It is removed
                // first so that taking the view out of its parent does not start a second
                // teardown.
                if (addedView.getTag() != null && addedView.getTag() instanceof View.OnAttachStateChangeListener) {
                    addedView.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener) addedView.getTag());
                }
                // The view is left in place when the container has an ancestor whose class name
                // matches one of the two checked names.
                if (!hasDecorParent(getContainer())) {
                    removeAdView(getContext(), addedView, getContainer());
                }
            }
        }
    }

    /**
     * Does nothing for a null or non-Activity context. A null targetGroup means the view was added
     * to the window's decor view, so it is removed from there.
     */
    public void removeAdView(Context context, View addedView, ViewGroup targetGroup) {
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        if (targetGroup == null) {
            try {
                ((ViewGroup) ((Activity) context).getWindow().getDecorView())
                        .removeView(addedView);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            targetGroup.removeView(addedView);
        }
    }

    @Override
    public IAdContainer setAdPosition(AdPosition position) {
        this.adPosition = position;
        return this;
    }

    @Override
    public IAdContainer setAdStatusListener(OnAdStatusListener listener) {
        this.statusListener = listener;
        return this;
    }

    @Override
    public IAdContainer setTimeOut(Long timeOut) {
        EventLogger.logEvent(102,
                null,
                StringDecoder.decode("", "")
                        + this.adStatus.getUuid()
                        + StringDecoder.decode("",
                        "") + timeOut,
                null);

        // Smaller values are logged but ignored. For example, setTimeOut(2000L) keeps the current
        // value, while setTimeOut(5000L) replaces it.
        if (timeOut >= 3000) {
            this.timeOut = timeOut;
        }
        return this;
    }

    @Override
    public IAdContainer show() {
        String adCode = PrefsHolder.getInstance().prefs.getString(StringDecoder.decode("", ""), "");

        // Only a status of -1 may start a load, so a second show() on the same container reports
        // onFailed and returns without reloading.
        if (adStatus.getStatus() != -1) {
            KKLog.e(StringDecoder.decode("", ""));
            if (statusListener != null) {
                statusListener.onFailed(new AdException(
                        StringDecoder.decode("", "")));
            }
            return this;
        }

        adStatus.initializeStatus();
        EventLogger.logEvent(112, null, StringDecoder.decode("", "") + this.adStatus.getUuid() + StringDecoder.decode("", "") + adCode, null);

        MainThreadRunner.instance.runOnMainThread(() -> {
            loadAd(adCode);
        });

        return this;
    }

    private void loadAd(String adCode) {
        // An empty or missing ad code fails at once, before any listener or timer is registered.
        if (TextUtils.isEmpty(adCode)) {
            reportFailure(new AdException(StringDecoder.decode("", "")));
            return;
        }
        ListenerRegistry.getInstance().keyListeners.add(keyListener);
        // The null check keeps the timer from being scheduled twice. cancelTimers() clears the
        // field so a later load can schedule it again.
        if (timer == null) {
            timer = new Timer();
            timerTask = new NotDisplayCheckTask(this);
            timer.schedule(timerTask, timeOut);
        }
        try {
            // Builds the request from this container's ad type. FetchCallback hands the response
            // back to the loader, which drives showAd().
            AdRequest params = DeviceInfoFactory.buildTypeInfo(loader.container.adType.getType());
            JsonRequestFactory.createJsonPost(ApiEndpoint.buildUrl(StringDecoder.decode("", "")), params)
                    .addDefaultHeader()
                    .enqueue(new FetchCallback(loader));
        } catch (Exception e) {
            e.printStackTrace();
            loader.container.onError(e);
        }
    }

    private void onAdFailed(Throwable e) {
        if (statusListener != null) {
            statusListener.onFailed(e);
        }
        // Sets the failed status only once, even when several failures reach this method.
        if (!adStatus.isFailedStatus()) {
            adStatus.failedStatus();
        }
        dispose();
    }

    @Override
    public void showAd(AdData2 data) {
        try {
            // Any status after display makes a late callback a no-op, so an ad is never shown
            // twice.
            if (adStatus.isAfterDisplay()) {
                return;
            }
            EventLogger.logEvent(118,
                    data.adModel,
                    StringDecoder.decode("", "")
                            + adPosition.name(), null);

            adStatus.convertStatus();
            Context context = getContext();
            if (!ViewUtils.isActivityValid(context)) {
                throw new AdException(StringDecoder.decode("",
                        ""));
            }

            data.adStatus = adStatus;
            // currentHolder must already be set. If it is null, the dereference below throws, and
            // the catch sends the error to reportFailure.
            AdSlot<?, ?, ?> holder = currentHolder;
            AdViewPresenter presenter = holder.presenter;
            // Errors raised by the presenter go to reportFailure through ErrorForwarder.
            presenter.listener = new ErrorForwarder();
            AdLayoutHelper layoutHelper = holder.layoutHelper;
            View view = presenter.createView(context, layoutHelper);
            // Detaching the ad view from its window terminates the ad
            View.OnAttachStateChangeListener onAttachStateChangeListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    terminateAd();
                }
            };
            // The listener is also stored as the view tag so that dispose() can find and remove it
            // later.
            view.setTag(onAttachStateChangeListener);
            view.addOnAttachStateChangeListener(onAttachStateChangeListener);

            // Layout runs before the view is attached and data is bound after, so the presenter
            // binds into a view that is already in the hierarchy.
            layoutHelper.position = adPosition;
            layoutHelper.layout(view, getContainer(), data);
            attachView(context, view, getContainer());
            presenter.bind(view, data);
        } catch (Throwable e) {
            e.printStackTrace();
            reportFailure(new AdException(StringDecoder.decode("", "")
                    + e.getMessage(), e));
        }
    }

    /**
     * These three methods read currentHolder.presenter.data without null checks, so they may only
     * be called after showAd() has set up the holder.
     */
    public final void displayAd() {
        EventLogger.logEvent(119,
                currentHolder.presenter.data.adModel,
                null,
                null);
        MainThreadRunner.instance.runOnMainThread(() -> {
            handleDisplaying();
        });
    }

    public final void finishAd() {
        EventLogger.logEvent(121, currentHolder.presenter.data.adModel, null, null);
        MainThreadRunner.instance.runOnMainThread(() -> {
            handleFinish();
        });
    }

    public final void skipAd() {
        EventLogger.logEvent(120,
                currentHolder.presenter.data.adModel,
                null,
                null);
        MainThreadRunner.instance.runOnMainThread(() -> {
            handleSkip();
        });
    }

    /**
     * Unlike its neighbours, this method tolerates a missing holder or data and logs a null model,
     * because the view's detach callback can call it.
     */
    public final void terminateAd() {
        AdModel adModel = null;
        if (currentHolder != null && currentHolder.presenter != null && currentHolder.presenter.data != null) {
            adModel = currentHolder.presenter.data.adModel;
        }
        EventLogger.logEvent(121, adModel, StringDecoder.decode("", ""), null);
        MainThreadRunner.instance.runOnMainThread(() -> {
            handleTerminate();
        });
    }

    public final void attachView(Context context, View view, ViewGroup root) {
        if (context == null) {
            throw new AdException(StringDecoder.decode("", ""));
        }
        if (!(context instanceof Activity)) {
            throw new AdException(StringDecoder.decode("", ""));
        }
        // Passing a null root falls back to the decor view, which is the same fallback that
        // removeAdView uses for a null target.
        ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        if (root == null) {
            // attach to decor.
            root = decorView;
        }

        ViewParent parent = view.getParent();
        if (parent == null) {
            root.addView(view);
        } else {
            // A view that already has a parent is moved: it is removed from the old ViewGroup
            // before being added to root, because addView would reject a view that has a parent.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
                root.addView(view);
            } else {
                throw new AdException(
                        StringDecoder.decode("", "")
                                + parent + StringDecoder.decode("",
                                "") + view);
            }
        }
    }

    @Override
    public void handleException(Exception e) {
        reportFailure(new AdException(StringDecoder.decode("", "")
                + e.getMessage(), e));
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public boolean hasDecorParent(ViewGroup view) {
        if (view == null) {
            return false;
        }
        ViewParent parent = view.getParent();
        if (parent == null) {
            return false;
        }

        if (StringDecoder
                .decode("", "")
                .equals(parent
                        .getClass()
                        .getName()) || StringDecoder
                .decode("", "")
                .equals(parent
                        .getClass()
                        .getName())) {
            return true;
        } else {
            if (parent instanceof ViewGroup) {
                return hasDecorParent((ViewGroup) parent);
            } else {
                return false;
            }
        }
    }

    public abstract void initialize();

    /**
     * Uses the current ad model when one exists, logs event 205 and a warning with the status,
     * then runs onAdFailed on the main thread, which notifies the listener and disposes.
     */
    public void reportFailure(Throwable e) {
        AdModel adModel = null;
        if (currentHolder != null && currentHolder.presenter != null && currentHolder.presenter.data != null) {
            adModel = currentHolder.presenter.data.adModel;
        }
        EventLogger.logEvent(205,
                adModel, StringDecoder.decode("", "")
                        + adStatus.toString(), e);

        Logger.warn(StringDecoder.decode("", "")
                + adStatus.toString() + StringDecoder.decode("", "") + e);
        MainThreadRunner.instance.runOnMainThread(() -> {
            onAdFailed(e);
        });
    }

    /**
     * Safe to call repeatedly. Both fields are set to null so that loadAd() can schedule a new
     * timer.
     */
    public final void cancelTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * handleClose, handleFinish and handleTerminate act only while the status is before display.
     * handleSkip acts only during display. handleDisplaying always notifies and sets the display
     * status.
     */
    private void handleClose() {
        if (adStatus.isBeforeDisplay()) {
            if (statusListener != null) {
                statusListener.onClosed();
            }
            adStatus.closeStatus();
            dispose();
        }
    }

    private void handleFinish() {
        if (adStatus.isBeforeDisplay()) {
            if (statusListener != null) {
                statusListener.onFinished();
            }
            adStatus.finishStatus();
            dispose();
        }
    }

    private void handleDisplaying() {
        if (statusListener != null) {
            statusListener.onDisplaying();
        }
        adStatus.displayStatus();
    }

    private void handleSkip() {
        if (adStatus.isDisplay()) {
            if (statusListener != null) {
                statusListener.onSkipped();
            }
            adStatus.skippedStatus();
            dispose();
        }
    }

    private void handleTerminate() {
        if (adStatus.isBeforeDisplay()) {
            if (statusListener != null) {
                statusListener.onTerminated();
            }
            adStatus.terminated();
            dispose();
        }
    }

    /**
     * While the ad is displayed, key events go to the presenter. A consumed event, or an ad whose
     * status has ended, unregisters this listener so later keys pass through.
     */
    public final KeyListener keyListener = new KeyListener() {
        @Override
        public boolean onKeyEvent(int keyCode, KeyEvent event) {

            if (adStatus == null) {
                return false;
            }

            // A displayed status is assumed to have a currentHolder; only the presenter is checked
            // for null.
            if (adStatus.isDisplay()) {
                AdViewPresenter presenter = currentHolder.presenter;
                if (presenter != null) {
                    boolean result = presenter.handleKeyEvent(keyCode, event);
                    if (result) {
                        ListenerRegistry.getInstance().keyListeners.remove(this);
                    }
                    return result;
                }
            }
            if (adStatus.isEnd()) {
                ListenerRegistry.getInstance().keyListeners.remove(this);
            }
            return false;
        }
    };

    /**
     * Installed on the presenter by showAd(). It wraps every reported failure in an AdException
     * and routes it to the outer container's reportFailure.
     */
    public class ErrorForwarder implements ErrorListener {
        public final BaseAdContainer container = BaseAdContainer.this;

        @Override
        public void onFailure(Throwable e) {
            reportFailure(new AdException(
                    StringDecoder.decode("", ""), e));
        }
    }

}
