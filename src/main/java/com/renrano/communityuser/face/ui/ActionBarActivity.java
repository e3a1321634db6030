/*
 * Subclasses supply a layout id and three init steps. The base inflates the layout, binds views
 * with ButterKnife, calls the steps, and releases the binding in onDestroy.
 */
package com.renrano.communityuser.face.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the face screens: shows the subclass's layout, binds its @BindView fields, then runs
 * initViews, initEvents and initActions in that order.
 */
public abstract class ActionBarActivity extends Activity {
    private Unbinder mUnbinder;

    protected abstract int getContentViewId();

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void initActions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        // Binding must follow setContentView, because the views it looks up exist only after
        // inflation. The init steps run after binding, so the bound fields are already set when
        // they run.
        mUnbinder = ButterKnife.bind(this);
        initViews();
        initEvents();
        initActions();
    }

    @Override
    protected void onDestroy() {
        // unbind clears the bound view fields, so subclass code must not touch them after
        // super.onDestroy returns.
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroy();
    }

    protected void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
