/*
 * Backs a Leanback ItemBridgeAdapter with an ArrayObjectAdapter whose items are bound by a
 * subclass-supplied Presenter, and offers ways to replace, append, clear and look up those items.
 * Listener, key-speed, proxy and view-holder calls all forward to one ItemEventDispatcher, which
 * the constructor registers as the adapter listener before attaching the item list.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public abstract class ListBridgeAdapter extends androidx.leanback.widget.ItemBridgeAdapter {

    /**
     * Target of every listener, key-speed, proxy and view-holder call in this class.
     */
    private ItemEventDispatcher itemBridge = new ItemEventDispatcher();

    /**
     * Runs during construction, before subclass fields are set, so createItemPresenter must not rely
     * on subclass state.
     */
    private androidx.leanback.widget.ArrayObjectAdapter items = new androidx.leanback.widget.ArrayObjectAdapter(createItemPresenter());

    public ListBridgeAdapter() {
        setAdapterListener(itemBridge);
        // Attaches items as the data source, so later changes to items reach the view through
        // ArrayObjectAdapter notifications.
        setAdapter(items);
    }

    /**
     * The single Presenter that creates and binds views for every item in the list.
     */
    protected abstract androidx.leanback.widget.Presenter createItemPresenter();

    public void addData(Collection<?> data) {
        // Null or empty input returns early, so no empty insertion is made.
        if (data == null || data.isEmpty()) {
            return;
        }
        // Inserting at size() appends: with 3 existing items, 2 new ones land at positions 3 and
        // 4.
        items.addAll(items.size(), data);
    }

    public void clearData(){
        items.clear();
    }

    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing: with 3 items, both -1 and 3 return
        // null.
        if (position < 0 || position >= items.size()){
            return null;
        }
        return items.get(position);
    }

    public ItemKeyListener getItemKeyListener(ItemKeyListener listener) {
        return itemBridge.getItemKeyListener();
    }

    public AppointListener getOnItemViewClickedListener() {
        return itemBridge.getOnItemViewClickedListener();
    }

    public ItemInteractionListener getOnItemViewFocusedListener(ItemInteractionListener listener) {
        return itemBridge.getOnItemViewFocusedListener();
    }

    public FocusListener getOverstepBorderListener() {
        return itemBridge.getOverstepBorderListener();
    }

    /**
     * Resolves a bound holder's position through the dispatcher, unlike getPosition(Object), which
     * searches the item list.
     */
    public int getPosition(androidx.leanback.widget.Presenter.ViewHolder holder) {
        return itemBridge.getPosition(holder);
    }

    public androidx.leanback.widget.ItemBridgeAdapter.AdapterListener getProxy() {
        return itemBridge.getProxy();
    }

    public androidx.leanback.widget.Presenter.ViewHolder getViewHolder(int position) {
        return itemBridge.getViewHolder(position);
    }

    public List<androidx.leanback.widget.ItemBridgeAdapter.ViewHolder> getViewHolders() {
        return itemBridge.getViewHolders();
    }

    public void setData(Collection<?> data) {
        // Null leaves the current items unchanged, while an empty collection clears the list.
        if (data == null){
            return;
        }
        // Clearing and then inserting at 0 sends a removal and then an insertion notification,
        // with no diff.
        items.clear();
        items.addAll(0, data);
    }

    public void setItemKeyListener(ItemKeyListener listener) {
        itemBridge.setItemKeyListener(listener);
    }

    public void setKeySpeed(int ms) {
        itemBridge.setKeySpeed(ms);
    }

    public void setOnItemViewClickedListener(AppointListener listener) {
        itemBridge.setOnItemViewClickedListener(listener);
    }

    public void setOnItemViewFocusedListener(ItemInteractionListener listener) {
        itemBridge.setOnItemViewFocusedListener(listener);
    }

    public void setOnItemViewLongClickedListener(ItemLongClickListener listener) {
        itemBridge.setOnItemViewLongClickedListener(listener);
    }

    public void setOnItemViewTouchClickListener(AppointListener listener) {
        itemBridge.setOnItemViewTouchClickListener(listener);
    }

    public void setOverstepBorderListener(FocusListener listener) {
        itemBridge.setOverstepBorderListener(listener);
    }

    public void setProxy(androidx.leanback.widget.ItemBridgeAdapter.AdapterListener proxy) {
        itemBridge.setProxy(proxy);
    }

    public int getPosition(Object item) {
        if (item == null || items == null){
            return -1;
        }
        // indexOf matches by equals and gives -1 when absent, so a caller gets -1 for both null
        // and unknown items.
        return items.indexOf(item);
    }
}
