/*
 * A full-width exit dialog showing hot channels in three grids (cctv, satellite, other) beside
 * settings, exit and more buttons, a feedback QR code and an optional ad image. bindListeners
 * calls loadHotData, which creates the three adapters, wires click, focus and border listeners,
 * and starts HotDataTask. That task sorts the cached hot types into the adapters off the main
 * thread, then attaches the adapters to the grids, so the grids from initView must exist by then.
 * Border moves between grids update currentTabIndex, and a click plays the channel within
 * gridTypes[currentTabIndex].
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;

import com.qy.kktv.R;
import com.bumptech.glide.Glide;
import com.qy.kktv.LiveMainActivity;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DataType;
import com.qy.kktv.home.settings.AppVersionUtils;
import com.qy.kktv.home.utils.ChannelManager;
import com.qy.kktv.home.utils.HotTypeCache;
import com.qy.kktv.home.utils.QrCodeUtil;
import com.qy.kktv.home.utils.StatsReporter;

import java.util.List;

public class HotChannelDialog extends PlayerExitView implements View.OnFocusChangeListener, AppointListener, ItemInteractionListener {


    private VerticalGridView cctvGrid, satelliteGrid, otherGrid;
    private ChannelListAdapter cctvAdapter, satelliteAdapter, otherAdapter;
    private TextView settingsButton, exitButton, versionText, moreButton;
    private List<DataType> hotTypes;
    /** The type whose list each grid shows (cctv, satellite, other), set as HotDataTask sorts them. */
    private DataType[] gridTypes = new DataType[3];
    /**
     * Index into gridTypes that onItemClicked plays from. The border handlers set it to 0, 1 or 2
     * as focus moves between the grids.
     */
    private int currentTabIndex;
    private ImageView qrCodeImage, adImage;


    /**
     * Reports the exit, then hands it to exitListener when one is set. The dialog is not dismissed
     * here.
     */
    private void exitApp(View view) {
        new StatsReporter().sdFlow("K_EXIT", getContext());
        if (exitListener != null) {
            exitListener.exit();
        }
    }

    /**
     * Each adapter is created only once, so a later call reuses it. Each call still starts a new
     * HotDataTask and registers the listeners again.
     */
    private void loadHotData() {
        if (cctvAdapter == null) {
            cctvAdapter = new ChannelListAdapter(getContext());
        }
        if (satelliteAdapter == null) {
            satelliteAdapter = new ChannelListAdapter(getContext());
        }
        if (otherAdapter == null) {
            otherAdapter = new ChannelListAdapter(getContext());
        }

        new HotDataTask().execute();
        cctvAdapter.setOnItemViewClickedListener(this);
        satelliteAdapter.setOnItemViewClickedListener(this);
        otherAdapter.setOnItemViewClickedListener(this);
        cctvAdapter.setOnItemViewFocusedListener(this);
        satelliteAdapter.setOnItemViewFocusedListener(this);
        otherAdapter.setOnItemViewFocusedListener(this);
        // Direction 2 steps forward through the cctv, satellite and other grids and 0 steps back.
        // currentTabIndex is set to the grid taking focus, so onItemClicked reads that grid's
        // type. From the cctv grid, 0 goes to the exit button.
        cctvAdapter.setOverstepBorderListener(new FocusListener() {
            @Override
            public boolean onOverstepBorder(View view, Presenter.ViewHolder holder, int direction) {
                // Only this handler returns true for the moves it makes. The satellite and other
                // handlers return false in every case.
                if (direction == 2) {
                    currentTabIndex = 1;
                    satelliteGrid.requestFocus(0);
                    satelliteGrid.setSelectedPosition(0);
                    return true;
                } else if (direction == 0) {
                    exitButton.requestFocus();
                    exitButton.requestFocusFromTouch();
                    currentTabIndex = 0;
                    return true;
                }

                return false;
            }
        });
        satelliteAdapter.setOverstepBorderListener(new FocusListener() {
            @Override
            public boolean onOverstepBorder(View view, Presenter.ViewHolder holder, int direction) {
                if (direction == 2) {

                    currentTabIndex = 2;
                    otherGrid.requestFocus();
                    otherGrid.setSelectedPosition(0);
                } else if (direction == 0) {
                    currentTabIndex = 0;
                    cctvGrid.requestFocus();
                    cctvGrid.setSelectedPosition(0);

                }
                return false;
            }
        });
        otherAdapter.setOverstepBorderListener(new FocusListener() {
            @Override
            public boolean onOverstepBorder(View view, Presenter.ViewHolder holder, int direction) {
                // The other grid is last in the order, so direction 2 does nothing here.
                if (direction == 2) {
                } else if (direction == 0) {
                    satelliteGrid.requestFocus();
                    satelliteGrid.setSelectedPosition(0);
                    currentTabIndex = 1;
                }
                return false;
            }
        });

    }

    /**
     * setStyle applies the full-width dialog style before the dialog is shown.
     */
    public static HotChannelDialog newInstance() {
        HotChannelDialog dialog = new HotChannelDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.dialog_fullwidth);
        return dialog;
    }

    /**
     * Dismisses first, then reports and asks exitListener, when set, to show the settings menu.
     */
    private void openSettings(View view) {
        dismissAllowingStateLoss();
        new StatsReporter().sdFlow("K_SET", getContext());
        if (exitListener != null) {
            exitListener.showSetMenu();
        }
    }

    @Override
    protected void initView() {
        getViewById(R.id.root);

        cctvGrid = getViewById(R.id.cctv_grid);
        satelliteGrid = getViewById(R.id.satellite_grid);
        otherGrid = getViewById(R.id.other_grid);

        qrCodeImage = getViewById(R.id.qrcode_image);
        settingsButton = getViewById(R.id.settings_text);
        exitButton = getViewById(R.id.exit_text);
        versionText = getViewById(R.id.version);
        moreButton = getViewById(R.id.more_button);
        TextView qqText = getViewById(R.id.qq_text);
        adImage = getViewById(R.id.ad_img);
        String exitUrl = AdManager.getInstance().getExitAdurl();
        // The ad image is loaded only when an exit ad URL is present.
        if (!TextUtils.isEmpty(exitUrl)) {

            Glide.with(context).load(exitUrl).into(adImage);
        }
        qqText.setText(AppConfigManager.getInstance().getQQInfo() + "");
        // The label reads, for example, version:2.1(brand : model), using the device's Build
        // values.
        versionText.setText("version:" + AppVersionUtils.getVersionName(context) + "(" + Build.BRAND + " : " + Build.MODEL + ")");
        int qrcodeSize = (int) getResources().getDimension(R.dimen.qrcode_size);
        // The QR code is drawn only when the feedback string is set. It is square, with the
        // qrcode_size dimension as its side.
        if (!TextUtils.isEmpty(AppConfigManager.getInstance().getFeedBackPic())) {
            Bitmap qrCodeBitmap = QrCodeUtil.createQRCode(AppConfigManager.getInstance().getFeedBackPic(), qrcodeSize, 0);
            qrCodeImage.setImageBitmap(qrCodeBitmap);
        }

        settingsButton.setOnClickListener(view -> openSettings(view));

        exitButton.setOnClickListener(view -> exitApp(view));
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when hosted by LiveMainActivity. The activity is kept in a local
                // before the dismiss and is then asked to show the full channel menu.
                if (getActivity() instanceof LiveMainActivity) {
                    new StatsReporter().sdFlow("K_SHOW_MORECHANNEL", getContext());
                    LiveMainActivity activity = (LiveMainActivity) getActivity();
                    dismissAllowingStateLoss();
                    activity.showChannelMenu();
                }
            }
        });
        settingsButton.setOnFocusChangeListener(this);
        exitButton.setOnFocusChangeListener(this);
        moreButton.setOnFocusChangeListener(this);
        // Exit is focused first, after its focus listener is set so that it shows the focus.
        // requestFocusFromTouch also takes focus when the device is in touch mode.
        exitButton.requestFocus();
        exitButton.requestFocusFromTouch();
        // Only a key-down DPAD_RIGHT is taken, and only once hotTypes holds data. Before
        // HotDataTask fills it, or when it is empty, the key returns false and default focus
        // handling runs.
        exitButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (hotTypes != null && !hotTypes.isEmpty()) {
                            cctvGrid.requestFocus();
                            cctvGrid.setSelectedPosition(0);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        AppConfigManager.getInstance().showHot();
    }

    @Override
    protected void bindListeners() {
        loadHotData();
    }


    @Override
    public int getLayoutId() {
        return R.layout.dialog_hot;
    }

    /**
     * Registered only on the three text buttons, so the TextView cast holds. A focused button is
     * scaled to 1.1 and drawn bold, and it reverts on blur.
     */
    @Override
    public void onFocusChange(View view, boolean has) {
        view.setScaleX(has ? 1.1f : 1f);
        view.setScaleY(has ? 1.1f : 1f);
        ((TextView) view).setTypeface(has ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

    }

    @Override
    public void onItemClicked(View view, int position, Presenter.ViewHolder itemViewHolder, Object item) {
        // A null item returns before the dismiss, so the dialog stays open.
        DataChannel dataChannel = (DataChannel) item;
        if (dataChannel == null) {
            return;
        }
        // Any failure here is swallowed, for example the host not being LiveMainActivity. The
        // dialog is still dismissed.
        try {
            new StatsReporter().sdFlow("K_EXIT_HOT", dataChannel.getChannelName());
            // currentTabIndex starts at 0, so a click before any border move uses the cctv type.
            // The whole list of that type becomes the current channel list before the channel is
            // played.
            DataType dataType = gridTypes[currentTabIndex];
            LivePresenter.setCurrentChannelList(ChannelManager.getInstance().getDataTypeList(dataType));
            LivePresenter.setCurrentCategory(dataType);
            LiveMainActivity liveMainActivity = (LiveMainActivity) getActivity();
            liveMainActivity.getLivePresenter().playChannel(dataChannel);
        } catch (Exception e) {

        }
        dismissAllowingStateLoss();
    }

    /**
     * Registered on all three adapters, but colours are set through cctvAdapter. On gaining focus,
     * cctvAdapter's last holder is recoloured unfocused and this holder focused. On losing focus,
     * the selected flag is position == cctvGrid.getSelectedPosition().
     */
    @Override
    public void onItemFocusChanged(View view, Presenter.ViewHolder holder, Object item, int position, boolean hasFocus) {
        if (hasFocus) {
            if (view == null) {
                return;
            }

            holder.view.setBackgroundResource(R.drawable.shape_category_focus);
            if (cctvAdapter.getLastHolder() != null) {
                cctvAdapter.updateColor(cctvAdapter.getLastHolder(), false, false, false);
            }
            cctvAdapter.updateColor(holder, true, true, false);

        } else {
            holder.view.setBackgroundResource(R.drawable.bg_gradient);
            cctvAdapter.updateColor(holder, position == cctvGrid.getSelectedPosition(), false, false);

        }
    }

    /**
     * Loads the hot types on a worker thread and attaches the adapters on the main thread in
     * onPostExecute. The result is always null.
     */
    private class HotDataTask extends AsyncTask<String, String, Integer> {

        //在onPreExecute方法后调用，在子线程中执行，后台运行
        @Override
        protected Integer doInBackground(String... strings) {
            hotTypes = HotTypeCache.getInstance().getHotTypes();
            if (hotTypes != null && !hotTypes.isEmpty()) {
                // Names containing 央 go to the cctv grid, names containing 卫 go to the satellite
                // grid, and all others go to the other grid. If two types fall into one grid, the
                // later one replaces both that adapter's data and its gridTypes entry.
                for (DataType dataType : hotTypes) {
                    if (dataType.getCateName().contains("央")) {
                        List<DataChannel> cctvList = ChannelManager.getInstance().getDataTypeList(dataType);
                        cctvAdapter.setData(cctvList);
                        gridTypes[0] = dataType;
                    } else if (dataType.getCateName().contains("卫")) {
                        List<DataChannel> satelliteList = ChannelManager.getInstance().getDataTypeList(dataType);
                        satelliteAdapter.setData(satelliteList);
                        gridTypes[1] = dataType;
                    } else {
                        List<DataChannel> otherList = ChannelManager.getInstance().getDataTypeList(dataType);
                        otherAdapter.setData(otherList);
                        gridTypes[2] = dataType;
                    }
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground, so each grid gets its adapter only
            // once the data has been set.
            cctvGrid.setAdapter(cctvAdapter);
            satelliteGrid.setAdapter(satelliteAdapter);
            otherGrid.setAdapter(otherAdapter);
        }

    }

}
