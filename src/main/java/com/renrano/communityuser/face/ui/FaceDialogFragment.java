/*
 * Shows the full-screen face-capture instructions, drawing the voice icon from the stored
 * voice_icon_status and showing an ID-card tip only when show_id_card_tips is set. Clicks on the
 * confirm button and the voice icon are passed to the hosting activity through
 * EnsureButtonListener. On destroy, it clears the ID-card tip flag, so a tip shows once per
 * setting of that flag. It then calls the host's uploadBegin, so closing the dialog is what starts
 * uploading.
 */
package com.renrano.communityuser.face.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrano.communityuser.R;
import com.renrano.communityuser.face.helper.SPUtil;

public class FaceDialogFragment extends DialogFragment implements View.OnClickListener {
    
    private Button    button;
    private static final String TAG = FaceDialogFragment.class.getSimpleName();
    private boolean   isOpenStatus;
    private ImageView imageView;
    private TextView  idCardTipsTv;
    private SPUtil    spUtil;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, for the full-screen
        // theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL,R.style.FaceDialogFullScreenTheme);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle
            savedInstanceState) {
        spUtil = SPUtil.getInstance(getActivity());
        View view = inflater.inflate(R.layout.view_face_fragment_dialog, container);
        button = (Button) view.findViewById(R.id.face_ensure);
        imageView = (ImageView) view.findViewById(R.id.face_voice_image);
        idCardTipsTv = (TextView) view.findViewById(R.id.face_tips_idCard);
        // With no stored value, the voice is treated as on and the open icon is shown.
        isOpenStatus = spUtil.getSettingParam("voice_icon_status", true);
        boolean isShowIdCardTips = spUtil.getSettingParam("show_id_card_tips", false);
        if (isShowIdCardTips){
            idCardTipsTv.setVisibility(View.VISIBLE);
        }else {
            idCardTipsTv.setVisibility(View.GONE);
        }
        if (isOpenStatus) {
            imageView.setImageResource(R.mipmap.face_open_voice);
        } else {
            imageView.setImageResource(R.mipmap.face_close_voice);
        }
        button.setOnClickListener(this);
        imageView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog: ");
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // The host must implement EnsureButtonListener or this cast throws; the null checks cover
        // a fragment with no activity.
        EnsureButtonListener listener = (EnsureButtonListener) getActivity();
        switch (v.getId()) {
            case R.id.face_ensure:
                if (listener != null) {
                    listener.onEnsureBtnClick(v);
                }
                break;
            case R.id.face_voice_image:
                if (listener!=null){
                    listener.onVoiceImageClick(v);
                }
                break;
        }
    }
    
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Clears the tip flag so the ID-card tip is hidden the next time the dialog opens.
        spUtil.setSettingParam("show_id_card_tips",false);
        super.onDestroy();
        ((FaceDetectionMainActivity)getActivity()).uploadBegin();
    }
    
    /**
     * Callbacks the host activity gives for the confirm button and the voice icon.
     */
    public interface EnsureButtonListener {
        void onEnsureBtnClick(View v);
        void onVoiceImageClick(View v);
    }
    
}
