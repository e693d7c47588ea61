/*
 * Lazily creates one shared PackageManagerWrapper and hands it out through a static accessor.
 * Later calls return the cached wrapper and ignore their context.
 */
package unnamed;

import android.content.Context;


/** A class for creating instances of {@link PackageManagerWrapper} */
public class PackageManagerProvider {
    private PackageManagerWrapper packageManager = null;
    private static PackageManagerProvider instance = new PackageManagerProvider();

    @RecentlyNonNull
    public static PackageManagerWrapper packageManager(@RecentlyNonNull Context context) {
        return instance.getOrCreate(context);
    }

    @RecentlyNonNull
    public final synchronized PackageManagerWrapper getOrCreate(@RecentlyNonNull Context context) {
        if (packageManager == null) {
            // The application context is preferred so the cached wrapper does not keep the
            // caller's context. The code falls back to the given context when there is none.
            Context applicationContext = context.getApplicationContext() != null
                    ? context.getApplicationContext()
                    : context;
            packageManager = new PackageManagerWrapper(applicationContext);
        }

        return packageManager;
    }
}
