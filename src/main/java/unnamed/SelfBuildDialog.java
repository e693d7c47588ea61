/*
 * Shows a full-screen dialog while a local HTTP upload server runs on the device, so another
 * device on the network can open the shown address or QR code and upload a channel list. initView
 * starts the server on its own thread, which looks for a free port from 12168 upward and then
 * posts showUrl so the address matches that port. A successful upload is parsed and stored as
 * custom channels. If it holds channels, the dialog closes and an UpdateSelfBuild event is posted,
 * and dismissing the dialog stops the server. Touching anywhere also dismisses it.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qy.kktv.LiveMainActivity;
import com.qy.kktv.R;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.SelfBeanData;
import com.qy.kktv.home.d.UpdateSelfBuild;
import com.qy.kktv.home.utils.CustomChannelUtil;
import com.qy.kktv.home.utils.RxBus;
import com.qy.kktv.home.utils.FileUploadServer;
import com.qy.kktv.home.utils.QrCodeUtil;
import com.qy.kktv.home.utils.TransferListener;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 自建节目单弹框
 */
public class SelfBuildDialog extends BaseDialogFragment {
    private ImageView qrImage;
    private FileUploadServer httpServer;
    private LiveMainActivity activity;

    /**
     * Starting port, raised by the server thread until it is free. The UI reads it through
     * getSelfBuildUrl, so only values read after the search ends are correct.
     */
    private int port = 12168;

    /**
     * Returns the first non-loopback, non-link-local IPv4 address in interface enumeration order,
     * so with several interfaces the first match wins. It returns "" when there is no match or
     * when enumeration throws.
     */
    public static String getLocalIP() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && !ip.isLinkLocalAddress() && ip instanceof Inet4Address) {
                        return ip.getHostAddress();
                    }
                }
            }
            return "";
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return "";
    }

    public static SelfBuildDialog newInstance() {
        SelfBuildDialog dialog = new SelfBuildDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.DialogFullScreenTransparent);
        return dialog;
    }

    private void startHttpServer() {
        new Thread() {
            @Override
            public void run() {

                // If 12168 is taken and 12169 is free, the loop stops at 12169.
                while (!FileUploadServer.isPortAvailable(port)) {
                    port++;
                }

                // The address shows the port actually found free.
                View root = rootView;
                // Runs on the UI thread after the port search. It is skipped when the root view is
                // already gone.
                if (root != null) root.post(SelfBuildDialog.this::showUrl);
                httpServer = new FileUploadServer(port, context);
                httpServer.setOnStatusUpdateListener(new TransferListener() {
                    @Override
                    public void onDownloadingFile(File file, boolean ok) {

                    }

                    @Override
                    public void onUploadingFile(File file, boolean ok) {
                        // Failed uploads are dropped with no message to the user.
                        if (!ok) {
                            return;
                        }
                        try {
                            // Parsing and storing happen on the server's callback thread before
                            // the switch to the UI thread. An exception from either is only
                            // printed and shows no toast.
                            final SelfBeanData beanData = CustomChannelUtil.readChannels(file);
                            CustomChannelUtil.refreshCustomChannels(context, beanData.getData());
                            // activity is set only when context is a LiveMainActivity. Otherwise
                            // the method returns and nothing is shown even though the channels
                            // were stored.
                            if (context instanceof LiveMainActivity) {
                                activity = (LiveMainActivity) context;
                            }

                            if (activity == null) {
                                return;
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Success needs a non-empty data list, and a null or empty
                                    // list shows the failure toast. refreshCustomChannels has
                                    // already run by this point either way.
                                    if (beanData != null && beanData.getData() != null && !beanData.getData().isEmpty()) {
                                        ToastUtil.show("成功添加自建频道");
                                        ChannelPrefs.getInstance().setShowIcon();
                                        dismissAllowingStateLoss();
                                        RxBus.getDefault().post(new UpdateSelfBuild());

                                    } else {
                                        ToastUtil.show("添加频道失败");
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onUploadingProgressUpdate(int percent) {

                    }
                });
                try {
                    httpServer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed start leaves httpServer null so that onDismiss does not try to stop
                    // it.
                    httpServer = null;
                }
            }
        }.start();

    }

    public String getSelfBuildUrl() {
        return "http://" + getLocalIP() + ":" + port;
    }

    @Override
    protected void initView() {
        qrImage = getViewById(R.id.qr_image);
        startHttpServer();
        // Any touch on the root view dismisses the dialog. Returning false lets the event carry on
        // to other handlers.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissAllowingStateLoss();
                return false;
            }
        });
    }

    private void showUrl() {
        // Guards the posted call in case the view has been destroyed in the meantime.
        if (getView() == null) {
            return;
        }
        String url = getSelfBuildUrl();
        TextView tv = getViewById(R.id.url_text);
        // url always contains the scheme, so it is never empty and the text is set whenever the
        // TextView exists.
        if (tv != null && !TextUtils.isEmpty(url)) {
            String urlFormat = getResources().getString(R.string.self_build_url);
            String urlText = String.format(urlFormat, url);
            tv.setText(urlText);
        }
        // The QR side length comes from the x282 dimension resource, converted to pixels and
        // truncated to int.
        Bitmap qrBitmap = QrCodeUtil.createQRCode(url, (int) getResources().getDimension(R.dimen.x282));
        qrImage.setImageBitmap(qrBitmap);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.self_build_bar;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the field means a second dismiss does not stop the server again.
        if (httpServer != null) {
            httpServer.stop();
            httpServer = null;
        }
    }
}
