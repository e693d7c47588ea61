/*
 * Keeps the context given at construction in a protected final field for subclasses.
 */
package unnamed;

import android.content.Context;

/**
 * Holds the (application) context whose PackageManager it stands for; PackageManagerProvider makes one.
 */
public class PackageManagerWrapper {
    protected final Context context;

    public PackageManagerWrapper(@RecentlyNonNull Context context) {
        this.context = context;
    }
}
