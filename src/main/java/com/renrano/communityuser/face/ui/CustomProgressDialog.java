/*
 * Builds a title-less dialog entirely in code: a vertical, centred layout with a spinner and, when
 * a message is given, white text under it, all on a transparent window. The caller calls show, and
 * reaches the Dialog through getDialog or the public mDialog field to dismiss it.
 */
package com.renrano.communityuser.face.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A round progress indicator with an optional message under it; a width or height of 0 leaves
 * that side to its content.
 */
public class CustomProgressDialog {
    public Dialog mDialog;

    public CustomProgressDialog(Context context, String msg, boolean cancelable, int width, int height) {
        mDialog = new Dialog(context);
        // requestWindowFeature has to run before setContentView; once content is added, the
        // request throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16 dp converted to pixels. At density 2.0 each side gets 32 px of padding.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(msg)) {
            TextView text = new TextView(context);
            text.setText(msg);
            // The text is white because the window background is made transparent below, so it is
            // drawn straight over the dimmed screen.
            text.setTextColor(Color.WHITE);
            layout.addView(text);
        }
        mDialog.setContentView(layout);
        mDialog.setCancelable(cancelable);
        // Outside touches never close the dialog; the back key closes it only when cancelable is
        // true.
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // Sizes are in pixels, and 0 or a negative value falls back to WRAP_CONTENT. For
            // example, width 300 and height 0 give a window 300 px wide and as tall as its
            // content.
            lp.width = width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    public void show() {
        mDialog.show();
    }

    public Dialog getDialog() {
        return mDialog;
    }
}
