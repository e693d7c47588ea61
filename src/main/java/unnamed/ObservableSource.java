package unnamed;

/**
 * 被订阅者
 */
public interface ObservableSource<T> {

    /**
     * 订阅观察者，建立被订阅者和观察者的关系
     * @param observer 订阅事件的观察者
     */
    void subscribe(Observer<? super T> observer);

}
