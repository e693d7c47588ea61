/*
 * A full-screen dialog lists the channel categories in a vertical grid and lets the user hide or
 * show each one. Clicking an item flips its delete flag and stores the hidden categories in
 * ChannelPrefs as a '#'-separated list of category codes. It then asks ChannelManager to rebuild
 * the shown list and recolors the item. The category that is currently playing cannot be toggled.
 * initView must run before bindListeners, because bindListeners fills the adapter that initView
 * creates.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.kktv.R;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.utils.ChannelManager;
import com.qy.kktv.home.view.ItemFocusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道分组
 */
public class ChannelGroupFragment extends BaseDialogFragment {

    private VerticalGridView gridView;
    private CategoryAdapter adapter;

    /**
     * Replaced in bindListeners by the same list handed to the adapter, so click positions index
     * the rows the user sees.
     */
    private List<DataType> dataTypes = new ArrayList<>();

    public ChannelGroupFragment() {
    }

    public static ChannelGroupFragment newInstance() {
        ChannelGroupFragment frg = new ChannelGroupFragment();
        frg.setStyle(STYLE_NORMAL, R.style.DialogFullScreenTransparent);
        return frg;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_channel_group;
    }

    @Override
    public void initView() {
        gridView = getViewById(R.id.vgv_channel_group);
        adapter = new CategoryAdapter(context);
        gridView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Relies on dataTypes and the adapter sharing one list; a position from the
                // adapter picks the same DataType here.
                DataType dataType = dataTypes.get(position);
                if (dataType == null) {
                    return;
                }
                // A category whose type equals the playing category's type is refused with a
                // toast; an empty type skips this check.
                if (!TextUtils.isEmpty(dataType.getType()) && LivePresenter.getmCurrentCategory() != null && dataType.getType().equals(LivePresenter.getmCurrentCategory().getType())) {
                    ToastUtil.show("不能删除正在播放的频道组");
                    return;
                }
                boolean isDelete = dataType.isDelete();
                String cateCode = dataType.getCateCode();
                String deleteType = ChannelPrefs.getInstance().getDeleteType();
                // Hiding appends the code, for example deleteType "a" and cateCode "b" give "a#b";
                // an empty store takes the code alone.
                if (!isDelete) {
                    if (TextUtils.isEmpty(deleteType)) {
                        ChannelPrefs.getInstance().setDeleteType(cateCode);
                    } else {
                        ChannelPrefs.getInstance().setDeleteType(deleteType + "#" + cateCode);
                    }
                } else {
                    // Showing rebuilds the list without every entry equal to cateCode, and each
                    // kept code is followed by '#', so "a#b" minus "a" becomes "b#".
                    StringBuilder sb = new StringBuilder();
                    String[] arr = deleteType.split("#");
                    for (int i = 0; i < arr.length; i++) {
                        String code = arr[i];
                        if (!cateCode.equals(code)) {
                            sb.append(code).append("#");
                        }
                    }
                    ChannelPrefs.getInstance().setDeleteType(sb.toString());
                }
                // The flag is flipped only after the stored list changes, so the refresh and
                // recolor below see the new state.
                dataType.setDelete(!isDelete);
                ChannelManager.getInstance().refreshShowTypeList();
                adapter.updateNameColor((CategoryAdapter.CategoryViewHolder) holder, true, position, dataType.isDelete());
            }
        });
        adapter.setOnItemViewFocusedListener(new ItemFocusListener() {
            @Override
            public void onItemFocusChanged(View view, RecyclerView.ViewHolder holder, int position, boolean hasFocus) {
                if (hasFocus) {
                    // Only gaining focus moves the selection; losing focus leaves the last
                    // selected position in place.
                    adapter.setSelectedPosition(position);
                }
            }
        });
    }

    @Override
    protected void bindListeners() {
        List<DataType> list = ChannelManager.getInstance().getTypeList();
        dataTypes = list;
        adapter.setData(list);
    }
}
