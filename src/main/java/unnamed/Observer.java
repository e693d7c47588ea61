/*
 * Four callbacks of a push stream; onSubscribe hands over a Disposable that can cancel it.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

/**
 * 观察者: receives what an ObservableSource emits.
 */
public interface Observer<T> {

    void onSubscribe(Disposable d);

    void onNext(T t);

    void onError(Throwable e);

    void onComplete();
}
