/*
 * Callback that reports the result code of an SDK initialization.
 */
package unnamed;

public interface InitCallback {

    /**
     * 初始化结果
     */
    void onInitSDk(int code);
}
