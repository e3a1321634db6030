/*
 * Builds a two-button message dialog: Builder collects the text, button labels and listeners,
 * build creates the Dialog at once, and show displays it. The dialog can't be closed by touching
 * outside it, and its window attributes are given 80 percent of the screen width and 30 percent of
 * its height. An empty label falls back to a default text. Each button passes the dialog and a
 * fixed which value to its listener, 1 for left and 2 for right, and the listener decides whether
 * to dismiss.
 */
package com.renrano.communityuser.face.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrano.communityuser.R;
import com.renrano.communityuser.face.helper.DisplayUtils;

public class FaceInputDialog {
    
    private Dialog mDialog;
    
    private FaceInputDialog(final Builder builder) {
        mDialog = new Dialog(builder.context, R.style.AlertDialogTheme);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // consume the first back press so the dialog can't be dismissed with it
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    // Back presses with a repeat count above zero, and every other key, return
                    // false and go to default handling.
                    return false;
                }
            }
        });
        View view = View.inflate(builder.context, R.layout.dialog_face_input, null);
        TextView contentText = view.findViewById(R.id.tv_content);
        TextView leftText = view.findViewById(R.id.tv_left_click);
        TextView rightText = view.findViewById(R.id.tv_right_click);
        mDialog.setContentView(view);
        Window mWindow = mDialog.getWindow();
        if (mWindow != null) {
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            // For example, a 1080 x 1920 screen gives 864 x 576 px.
            lp.width = (int) (DisplayUtils.getScreenSize(builder.context).widthPixels * 0.8);
            lp.height = (int) (DisplayUtils.getScreenSize(builder.context).heightPixels * 0.3);
        }
        contentText.setText(builder.content);
        // An unset or empty label falls back to the defaults shown, so callers set labels only to
        // change them.
        leftText.setText(TextUtils.isEmpty(builder.leftText) ? "退出" : builder.leftText);
        rightText.setText(TextUtils.isEmpty(builder.rightText) ? "重试" : builder.rightText);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check is made, so both listeners must be set before build for the
                // buttons to work.
                builder.leftListener.onClick(mDialog, 1);
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.rightListener.onClick(mDialog, 2);
            }
        });
        
    }
    
    public void show() {
        mDialog.show();
    }
    
    /**
     * Only the context is required by the constructor; every other value is optional apart from
     * the two listeners, which the buttons call.
     */
    public static class Builder {
        private String                          content;
        private Context                         context;
        private DialogInterface.OnClickListener leftListener;
        private DialogInterface.OnClickListener rightListener;
        private String                          leftText;
        private String                          rightText;
        
        public Builder(Context context) {
            this.context = context;
        }
        
        public Builder setContent(String content) {
            this.content = content;
            return this;
        }
        
        public Builder setLeftListener(DialogInterface.OnClickListener listener) {
            this.leftListener = listener;
            return this;
        }
        
        public Builder setRightListener(DialogInterface.OnClickListener listener) {
            this.rightListener = listener;
            return this;
        }
        
        public Builder setLeftText(String text) {
            this.leftText = text;
            return this;
        }
        
        public Builder setRightText(String text) {
            this.rightText = text;
            return this;
        }
        
        /**
         * Each call creates a new Dialog from the Builder's current values.
         */
        public FaceInputDialog build() {
            return new FaceInputDialog(this);
        }
    }
    
}
