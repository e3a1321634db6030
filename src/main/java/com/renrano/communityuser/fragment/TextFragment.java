/*
 * Shows one text page whose label comes from the "title" argument; onCreateView inflates the
 * layout and runs initViews, which sets the label and then calls initEvents and initActions, and
 * the remaining hooks add no behaviour.
 */
package com.renrano.communityuser.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrano.communityuser.BaseFragment;
import com.renrano.communityuser.R;

public class TextFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_name;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_text, container, false);
        initViews();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        // The fragment needs an arguments bundle; without one getArguments() returns null and this
        // line throws.
        String title = getArguments().getString("title");
        tv_name.setText(title);
        initEvents();
    }

    @Override
    protected void initEvents() {

        initActions();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void initActions() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}
