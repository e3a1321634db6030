/*
 * Shows a hint page before face capture. onCreate sets the layout and calls initViews, which
 * chains to initEvents and then initActions, so the two click listeners are wired once. The start
 * button saves a flag in the face settings and replaces this page with the capture screen; the
 * back button just closes the page.
 */
package com.renrano.communityuser.face.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrano.communityuser.BaseActivity;
import com.renrano.communityuser.R;
import com.renrano.communityuser.face.helper.SPUtil;

/**
 * Tips before the face capture; "开始录入" opens the capture screen, whose intro then shows the
 * ID-card tip once.
 */
public class FaceDetectionHintPageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detection_hint);
        initViews();
    }

    @Override
    protected void initViews() {
        initEvents();
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.btn_start).setOnClickListener(this);
        initActions();
    }

    @Override
    protected void initActions() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.btn_start:
                // The flag is written before the capture screen starts, so it is already stored
                // when that screen reads its settings.
                SPUtil.getInstance(this).setSettingParam("show_id_card_tips", true);
                startActivity(new Intent(this, FaceDetectionMainActivity.class));
                // finish takes this page off the back stack, so leaving the capture screen does
                // not return here.
                finish();
                break;
        }
    }
}
