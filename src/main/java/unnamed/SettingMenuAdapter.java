/*
 * Backs a RecyclerView settings menu of fifteen fixed rows, each a SetBean whose id is its row
 * index and whose name is a fixed label, with row 0 optionally showing the current source as
 * "(n/total)". Callers fill the list with setData or initData, then the adapter binds each label
 * and, unless boxUser is set, the selected-row highlight through updateColor. Click and focus
 * events on each row are passed to whichever listeners are registered, along with the bound
 * position. The adapter keeps the holder bound at row 0 and the holder last coloured, so callers
 * can restyle or relabel them later without a rebind.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.d.SetBean;
import com.qy.kktv.home.view.ItemFocusListener;

import java.util.ArrayList;
import java.util.List;

public class SettingMenuAdapter extends RecyclerView.Adapter<SettingMenuAdapter.MenuViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private List<SetBean> beans = new ArrayList<>();
    /**
     * Row index treated as selected when rows are bound; changing it takes effect only on the next
     * bind of each row.
     */
    private int selectPosition = 0;
    /**
     * Holder most recently passed to updateColor, whether from binding or from a caller, so it is
     * not necessarily the last row.
     */
    private MenuViewHolder lastHolder;
    /**
     * When true, binding leaves row colours alone and callers colour rows themselves through
     * updateColor.
     */
    private boolean boxUser;

    /**
     * Holder most recently bound at position 0; callers pass it to refreshFirst to relabel the
     * source row.
     */
    private RecyclerView.ViewHolder firstHolder;



    public SettingMenuAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public RecyclerView.ViewHolder getFirstHolder() {
        if (firstHolder == null) {
            return null;
        }
        return firstHolder;
    }

    public void setBoxUser(boolean boxUser) {
        this.boxUser = boxUser;
    }

    public RecyclerView.ViewHolder getLastHolder() {
        if (lastHolder == null) {
            return null;
        }
        return lastHolder;
    }

    /**
     * Clears the list first so repeated calls never duplicate rows; it does not notify the
     * RecyclerView, so callers must do that for the new labels to appear.
     */
    public void initData(int sourceSelectIndex,int sourceCount) {
        beans.clear();
        for (int i = 0; i < 15; i++) {
            SetBean bean = new SetBean();
            bean.setId(i);
            switch (i) {
                case 0:
                    // An index of -1 gives the plain label; otherwise the index is shown
                    // one-based, so index 2 with 5 sources appends "(3/5)".
                    if (sourceSelectIndex == -1){
                        bean.setName("信号源");
                    }else
                        bean.setName("信号源"+"("+(sourceSelectIndex+1)+"/"+sourceCount+")");
                    break;
                case 1:
                    bean.setName("解码方式");
                    break;
                case 2:
                    bean.setName("画面比例");
                    break;
                case 3:
                    bean.setName("收藏频道");
                    break;
                case 4:
                    bean.setName("反转上下键");
                    break;
                case 5:
                    bean.setName("省份设置");
                    break;
                case 6:
                    bean.setName("启动频道");
                    break;
                case 7:
                    bean.setName("开机自启动");
                    break;
                case 8:
                    bean.setName("源记忆设置");
                    break;
                case 9:
                    bean.setName("频道隐藏");
                    break;
                case 10:
                    bean.setName("WIFI传源");
                    break;
                case 11:
                    bean.setName("清空自建");
                    break;
                case 12:
                    bean.setName("重置应用");
                    break;
                case 13:
                    bean.setName("检查更新");
                    break;
                case 14:
                    bean.setName("退出程序");
                    break;
            }
            beans.add(bean);
        }
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final MenuViewHolder holder, final int position) {
        SetBean bean = beans.get(position);
        // A null bean keeps whatever text the recycled holder showed before.
        if (bean != null) {
            holder.textView.setText(bean.getName());
        }
        // When boxUser is false, binding colours every row: the selected row gets the mark and
        // highlight, the others are reset, so a recycled holder drops its previous row's mark.
        if (!boxUser) {
            updateColor(holder, selectPosition == position,false);
        }
        // Only row 0 is remembered; it is replaced each time a holder is bound at that position.
        if (position == 0) {
            firstHolder = holder;
        }
        // The listeners capture the position passed to this bind, so they report that row index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder, v, position);
                }
            }
        });
        // Each focus change goes to both listener kinds, the position-only one first, then the one
        // that also receives the holder.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (onItemFocusChangeListener != null) {
                    onItemFocusChangeListener.onItemFocusChange(v, position, hasFocus);
                }
                if (onItemViewFocusedListener != null){
                    onItemViewFocusedListener.onItemFocusChanged(v,holder,position,hasFocus);
                }
            }
        });
    }

    // Resets the item's colour and mark; a selected, unfocused item gets the mark and highlight colour.
    public void updateColor(RecyclerView.ViewHolder holderItem, boolean isSelected,boolean isFocus) {
        // Holders of any other type are ignored and lastHolder is left unchanged.
        if (holderItem instanceof MenuViewHolder) {
            MenuViewHolder holder = (MenuViewHolder) holderItem;
            lastHolder = holder;
            // Resetting colour and mark first means a reused holder never keeps an earlier
            // highlight.
            holder.textView.setTextColor(context.getResources().getColor(R.color.color_FFCFDDEE));
            holder.markView.setVisibility(View.GONE);
            if (isSelected) {
                // A selected row coloured as focused keeps the base colour and no mark; the mark
                // and highlight colour appear only when it is coloured as unfocused.
                if (isFocus) {
                    holder.textView.setTextColor(context.getResources().getColor(R.color.color_FFCFDDEE));
                } else {
                    holder.markView.setVisibility(View.VISIBLE);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.color_FF5BA0F6));
                }
            }
        }
    }

    /**
     * Same effect as initData, including the need for the caller to notify the adapter afterwards.
     */
    public void setData(int  sourceSelectIndex,int sourceCount) {
        initData(sourceSelectIndex,sourceCount);
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_setting_menu, parent, false);
        return new MenuViewHolder(v);
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private View markView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder and reused on every bind.
            textView = itemView.findViewById(R.id.tv_text);
            markView = itemView.findViewById(R.id.view_mark);
        }
    }

    /**
     * Changes only the label on screen, not the stored bean, so a later bind of row 0 restores the
     * name from the list.
     */
    public void refreshFirst(RecyclerView.ViewHolder holder, String text) {
        if (holder instanceof MenuViewHolder){
            MenuViewHolder menuHolder = (MenuViewHolder) holder;
            menuHolder.textView.setText(text);
        }
    }

    public interface OnItemFocusChangeListener {
        void onItemFocusChange(View view, int position, boolean hasFocus);
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, View v, int position);
    }

    /**
     * Null until set; clicks on rows are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Null until set; focus changes still reach the holder-aware listener if that one is set.
     */
    private OnItemFocusChangeListener onItemFocusChangeListener;

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener onItemFocusChangeListener) {
        this.onItemFocusChangeListener = onItemFocusChangeListener;
    }

    private ItemFocusListener onItemViewFocusedListener;
    public void setOnItemViewFocusedListener(ItemFocusListener onItemViewFocusedListener) {
        this.onItemViewFocusedListener = onItemViewFocusedListener;
    }

}
