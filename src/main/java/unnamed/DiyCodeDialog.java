/*
 * Full-screen dialog where the user enters a numeric code to add custom channels. The OK button
 * accepts only codes of six or more digits, and sends the code as JSON to the share endpoint
 * through ApiRepository. A successful DiyBean response becomes one DataChannel per entry, with the
 * entry's comma-separated URL split into streams. Each channel is saved through ChannelPrefs, then
 * a toast is shown and the dialog closes. Request errors, a non-zero error code and empty data all
 * show the same toast and leave the dialog open.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qy.kktv.R;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.NetConstants;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.DiyBean;
import com.qy.kktv.home.d.KkVideoStream;
import com.qy.kktv.home.utils.RxTransformers;
import com.qy.kktv.home.utils.ViewUtils2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

public class DiyCodeDialog extends BaseDialogFragment {
    /**
     * Bound in initView and read by the OK click handler, so a request can only be sent after the
     * view has been initialised.
     */
    private EditText codeInput;


    public static DiyCodeDialog newInstance() {
        DiyCodeDialog diyCodeDialog = new DiyCodeDialog();
        // The style is set before the fragment is shown, so the dialog opens full screen with a
        // transparent theme.
        diyCodeDialog.setStyle(STYLE_NORMAL, R.style.DialogFullScreenTransparent);
        return diyCodeDialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_diy_code;
    }

    @SuppressLint("CheckResult")
    private void requestDiyData(String code) {
        // Built by concatenation, so the code sits in the JSON string exactly as typed.
        String topData = "{\"code\":\"" + code + "\"}";
        RequestBody body = RequestBody.create(NetConstants.MEDIA_TYPE_JSON, topData);
        ApiRepository
                .getInstance()
                .requestShare(body)
                .compose(RxTransformers.schedulersTransformer())
                .compose(RxTransformers.exceptionTransformer())
                .subscribe(this::handleDiyResponse, new ErrorConsumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        ToastUtil.show("查询不到该自建码");
                    }
                });

    }

    /**
     * Objects that are not a DiyBean are ignored without any toast or dismiss.
     */
    private void handleDiyResponse(Object o) throws Exception {
        if (o instanceof DiyBean) {
            DiyBean diy = (DiyBean) o;
            if (diy == null || (diy.getErrCode() != 0) || (diy.getData() == null) || diy.getData().size() <= 0) {
                ToastUtil.show("查询不到该自建码");
                return;
            }
            List<DiyBean.DataBean> data = diy.getData();
            List<DataChannel> list = new ArrayList<>();
            for (DiyBean.DataBean dataBean : data) {
                //频道名称和ID
                DataChannel channel = new DataChannel();
                channel.setChannelName(dataBean.getName());
                channel.setId(dataBean.getId());
                channel.setMediaType(2);
                channel.setVip(true);
                String url = dataBean.getUrl();
                List<KkVideoStream> streamList = new ArrayList<>();
                //拆分地址
                String[] split = url.split(",");
                for (int i = 0; i < split.length; i++) {
                    KkVideoStream stream = new KkVideoStream();
                    stream.setUrl(split[i]);
                    streamList.add(stream);
                }
                //是否不为空
                if (streamList.size() != 0) {
                    channel.setStreams(streamList);
                }
                //存储频道列表
                list.add(channel);
            }
            if (list.size() != 0) {
               // Channels are saved one at a time, and only after every entry has been converted.
               for (DataChannel dataChannel: list){
                   ChannelPrefs.getInstance().addSelfChannels(dataChannel);
               }
            }

            ToastUtil.show("添加成功");

            // This dismiss does not throw if the fragment's state has already been saved.
            dismissAllowingStateLoss();
        }


    }


    public static String defaultCode = "0000000";

    /**
     * Limits typed characters to 0-9 and asks for a numeric keyboard; it is installed on codeInput
     * in initView.
     */
    DigitsKeyListener digitsListener = new DigitsKeyListener() {
        @Override
        protected char[] getAcceptedChars() {
            return "0123456789".toCharArray();
        }

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER;
        }
    };

    @Override
    protected void initView() {
        codeInput = getViewById(R.id.diy_code_input);
        codeInput.setGravity(Gravity.CENTER);
        TextView btnOk = getViewById(R.id.diy_code_ok);
        codeInput.setKeyListener(digitsListener);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example "12345" is rejected with a toast and "123456" is sent.
                if (TextUtils.isEmpty(codeInput.getText().toString()) || (codeInput.getText().toString().length() < 6)) {
                    ToastUtil.show("请输入正确的自建码");
                    return;
                }
                //查询自建流
                requestDiyData(codeInput.getText().toString());
            }
        });

        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves editor actions to the default handling.
                return false;
            }
        });

        codeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the field opens the soft keyboard explicitly.
                ViewUtils2.showSoftInputFromWindow(codeInput);
            }
        });

    }


    @Override
    protected void bindListeners() {

    }
}
