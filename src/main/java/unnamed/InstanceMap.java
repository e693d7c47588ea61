package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Named instances shared across threads (the ad SDK keeps its SharedPreferences holders here).
 */
public class InstanceMap<K, V> extends ConcurrentHashMap<K, V> {
}
