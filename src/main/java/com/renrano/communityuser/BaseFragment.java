/*
 * Base for fragments: onCreateView returns whatever view the subclass put in v, and findViewById,
 * toast and the network check all work through v or the host activity.
 */
package com.renrano.communityuser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrano.communityuser.util.AbAppUtil;

/**
 * Base of the tab and page fragments: a subclass inflates {@link #v} itself and then returns super.onCreateView.
 */
public abstract class BaseFragment extends Fragment {

    protected View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null if the subclass has not inflated v before calling this.
        return v;
    }

    protected View findViewById(int id) {
        // Only valid after v has been inflated; before that it throws a NullPointerException.
        return v.findViewById(id);
    }

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void initActions();

    public void showToast(String msg) {
        // getActivity() is null while the fragment is detached, so toast and network check are
        // meant for attached fragments.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public boolean inspectNet() {
        return AbAppUtil.isNetworkAvailable(getActivity());
    }
}
