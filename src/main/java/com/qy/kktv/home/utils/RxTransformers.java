/*
 * Supplies reusable ObservableTransformers for thread placement (work on io, results on main or
 * io) and for error mapping, applied with compose on the Retrofit observables.
 */
package com.qy.kktv.home.utils;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Transformers for the Retrofit (rxjava 2) calls.
 */
public class RxTransformers {

    /** Work on the io scheduler, results on the main thread. */
    public static <T> ObservableTransformer<T, T> schedulersTransformer() {
        // Work runs on the io scheduler and results are delivered on the main thread, where views
        // can be touched.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Work and results both on the io scheduler. */
    public static <T> ObservableTransformer<T, T> schedulersTransformer_IO() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

    /** Hands any failure on as one exception whose message tells a network failure from others. */
    public static <T> ObservableTransformer<T, T> exceptionTransformer() {
        // The original error is replaced by the mapped one, so subscribers always receive a
        // Throwable carrying the original as its cause.
        return upstream -> upstream.onErrorResumeNext((Throwable e) -> Observable.<T>error(handleException(e)));
    }

    private static Throwable handleException(Throwable e) {
        // I/O failures such as a socket timeout stay IOExceptions. Everything else becomes a plain
        // Exception. Both get a message prefix followed by the original message.
        if (e instanceof IOException) {
            return new IOException("网络连接失败: " + e.getMessage(), e);
        }
        return new Exception("数据处理失败: " + e.getMessage(), e);
    }
}
