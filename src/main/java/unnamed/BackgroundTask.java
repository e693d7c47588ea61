/*
 * Abstract task whose start takes varargs parameters and returns one result.
 */
package unnamed;

public abstract class BackgroundTask<Params, Result> {

    public abstract Result start(Params... params);
}
