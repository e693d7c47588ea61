/*
 * Base dialog fragment that inflates a layout chosen by the subclass, then calls initView and
 * bindListeners in that order. Each instance tracks its tag and a shown flag. A static set holds
 * the tags of dialogs that have resumed and not yet been dismissed. Every show path reports to
 * DialogManager. On resume the dialog goes immersive on newer APIs and forwards key-down events to
 * keyBack. On dismiss it clears its tag and shown flag before notifying the dismiss listener.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qy.kktv.home.utils.BackListener;
import com.qy.kktv.home.utils.DialogManager;
import com.qy.kktv.home.utils.DismissListener;
import com.qy.kktv.home.utils.ViewUtils;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Shared by every instance: a tag is added in onResume and removed in onDismiss, so any code
     * can check whether a dialog with that tag is currently up.
     */
    public static Set<String> shownTags = new HashSet<>();
    /**
     * Set by show or showSelf. A null or empty tag keeps this dialog out of shownTags entirely.
     */
    private String tag;
    protected Context context;
    protected View rootView = null;
    /**
     * Stops showSelf from adding the same fragment twice. It is reset on dismiss so the instance
     * can be shown again.
     */
    private boolean shown = false;
    private long createTime;

    protected abstract void initView();

    protected abstract void bindListeners();

    public abstract int getLayoutId();

    protected BackListener backListener;
    protected DismissListener dismissListener;

    /**
     * Looks up a view inside any given view, not just rootView. The generic return is unchecked,
     * so asking for the wrong type fails with ClassCastException at the caller.
     */
    public final <E extends View> E getView(View convertView, int id) {
        return convertView.findViewById(id);
    }

    /**
     * Only valid after onCreateView has inflated rootView, otherwise this dereferences null.
     */
    public final <E extends View> E getViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        createTime = System.currentTimeMillis();
    }


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // Hook that runs before inflation; it does nothing by default and subclasses may override
        // it.
        translateAnimation();
        rootView = ViewUtils.inflateView(this.context, getLayoutId(), container);
        if (rootView == null) {
            // A failed inflation dismisses with state loss allowed, so no exception is thrown if
            // state was already saved. Returning null skips initView and bindListeners.
            dismissAllowingStateLoss();
            return null;
        }

        // Subclasses can rely on views set up in initView already existing when bindListeners
        // runs.
        initView();
        bindListeners();
        return rootView;
    }

    public void translateAnimation() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removing the tag keeps shownTags limited to dialogs still on screen. Clearing shown lets
        // showSelf add this instance again later.
        if (!TextUtils.isEmpty(tag)&&shownTags.contains(tag)) {
            shownTags.remove(tag);
        }
        shown = false;
        if(dismissListener!=null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume can happen several times, but the Set holds one copy of each tag.
        if(!TextUtils.isEmpty(tag)) {
            shownTags.add(tag);
        }
        // Immersive flags are applied only on API 29 and up, and only once the fragment has a
        // view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getView() != null) {
            getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);

        }

        // The listener is reinstalled on each resume. Only ACTION_DOWN reaches keyBack, so each
        // press is seen once, and returning true consumes it.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return keyBack(keyCode);
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setOnDialogBackListener(BackListener listener) {
        this.backListener = listener;
    }

    public void setOnDialogDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Default returns false, so the dialog handles the key normally; subclasses override this to
     * intercept keys.
     */
    public boolean keyBack(int keyCode) {
        return false;
    }



    /**
     * The tag and shown are set after super.show has committed. This path does not consult shown
     * first.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        this.tag = tag;
        shown = true;
        DialogManager.getInstance().show();
    }

    /**
     * Uses commitAllowingStateLoss so showing still works after the host has saved its state. A
     * second call while shown does nothing. With a null or destroyed manager nothing is shown and
     * DialogManager's count is reset instead; the tag is still stored either way.
     */
    public void showSelf(FragmentManager manager, String tag) {
        this.tag = tag;
        if(manager!=null && !manager.isDestroyed()) {
            if(!shown) {
                DialogManager.getInstance().show();
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
                shown = true;
            }

        } else {
            DialogManager.getInstance().resetCount();
        }
    }

    /**
     * Reports to DialogManager but does not store the tag or set shown, so this dialog is not
     * added to shownTags on resume unless tag was set earlier.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        DialogManager.getInstance().show();
        return super.show(transaction, tag);
    }
}
