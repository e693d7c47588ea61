/*
 * Base fragment that keeps the context it was attached to and can hide itself. Both hide methods
 * return true only after committing a hide while the fragment was visible and had a manager;
 * otherwise they return false.
 */
package com.qy.kktv;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class BaseFragment extends Fragment {
    /**
     * Null until onAttach runs.
     */
    protected Context context;

    public boolean hideFragmentSelf() {
        if(!isHidden()){
            FragmentManager manager = getFragmentManager();
            if(manager != null) {
                FragmentTransaction transaction = manager.beginTransaction().hide(this);
                // Unlike commit, this does not throw after the host has saved its state, but the
                // hide may then be lost when the state is restored.
                transaction.commitAllowingStateLoss();
                return true;
            }
        }
        return false;
    }

    public boolean hideSelf(){
        if(!isHidden()){
            FragmentManager manager = getFragmentManager();
            if(manager != null) {
                FragmentTransaction transaction = manager.beginTransaction().hide(this);
                transaction.commitAllowingStateLoss();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
