/*
 * Demand control for a stream: request a number of items, or cancel.
 */
package unnamed;

public interface Subscription {
    void request(long count);

    void cancel();
}
