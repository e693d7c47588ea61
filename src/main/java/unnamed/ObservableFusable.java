/*
 * Lets a type expose its content as an RxJava Observable.
 */
package unnamed;

public interface ObservableFusable<T> {
    io.reactivex.Observable<T> fuseToObservable();
}
