/*
 * Filters channel and category lists into new lists and leaves the inputs unchanged. A channel
 * counts as a shop channel when isShop() is true.
 */
package unnamed;

import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies channel lists without the shop channels (channels that only advertise a shop banner).
 */
public class ListCopier {

    /** A new list with the non-shop channels, in order; null for null. */
    public List<DataChannel> deleteShop(List<DataChannel> channels) {
        if (channels == null) {
            return null;
        }
        List<DataChannel> result = new ArrayList<>(channels.size());
        for (DataChannel channel : channels) {
            // Null entries are dropped along with the shop channels.
            if (channel != null && !channel.isShop()) {
                result.add(channel);
            }
        }
        return result;
    }

    /**
     * A new list of the categories, without null entries and without categories that hold only
     * shop channels; null for null.
     */
    public List<DataType> filterShop(List<DataType> types) {
        if (types == null) {
            return null;
        }
        List<DataType> result = new ArrayList<>(types.size());
        for (DataType type : types) {
            if (type == null) {
                continue;
            }
            List<DataChannel> channels = type.getChannels();
            // A category with a null or empty channel list is kept. Only a non-empty list whose
            // entries are all shop or null drops it: [shop, shop] is dropped, [] is kept.
            if (channels != null && !channels.isEmpty()) {
                List<DataChannel> rest = deleteShop(channels);
                if (rest.isEmpty()) {
                    continue;
                }
            }
            result.add(type);
        }
        return result;
    }
}
