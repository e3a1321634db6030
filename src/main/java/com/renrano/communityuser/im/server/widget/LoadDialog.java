/*
 * Builds its dialog in code: a spinner, plus a centred message when one is given. The back key
 * cancels the dialog and notifies the optional listener, while touches outside it are ignored. All
 * access goes through the static show and dismiss methods, which work on the one shared instance.
 */
package com.renrano.communityuser.im.server.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 功能描述:加载对话框. One dialog at a time: showing it again replaces the one shown, and
 * dismiss(context) closes it only when that context showed it, so a late dismiss from a screen
 * left behind cannot close the dialog of the screen now in front. Dismissing with nothing shown
 * does nothing.
 */
public class LoadDialog extends Dialog {

    /**
     * The live dialog, or null when there is none. show assigns it, and close clears it.
     */
    private static LoadDialog loadDialog;

    /**
     * The context that showed this dialog; dismiss compares it by identity.
     */
    private final Context mContext;

    private LoadDialog(Context context, String message) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, for example 48 px at density 3.0. The message gets half that as space
        // above it.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView tv_message = new TextView(context);
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setPadding(0, padding / 2, 0, 0);
        // With no message the text view is GONE, so only the spinner takes up space.
        if (TextUtils.isEmpty(message)) {
            tv_message.setVisibility(View.GONE);
        } else {
            tv_message.setText(message);
        }
        layout.addView(tv_message);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 显示加载对话框.
     */
    public static void show(Context context) {
        show(context, null, null);
    }

    /**
     * 显示带提示文字的加载对话框.
     */
    public static void show(Context context, String message) {
        show(context, message, null);
    }

    /**
     * 显示带提示文字的加载对话框; listener hears the user cancel it with the back key.
     */
    public static void show(Context context, String message, DialogInterface.OnCancelListener listener) {
        // A call for a finishing activity is ignored, and any dialog already showing is left
        // untouched.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // The old dialog is closed first, so the static field never loses track of a dialog that
        // is still on screen.
        close();
        loadDialog = new LoadDialog(context, message);
        loadDialog.setOnCancelListener(listener);
        loadDialog.show();
    }

    /**
     * 关闭加载对话框.
     */
    public static void dismiss(Context context) {
        // Compared by identity, not equals. For example: A shows, B shows (replacing A's dialog),
        // then a late dismiss(A) sees B's context and does nothing.
        if (loadDialog != null && loadDialog.mContext == context) {
            close();
        }
    }

    private static void close() {
        if (loadDialog != null) {
            try {
                if (loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the window of a destroyed activity is already gone
            }
            // Cleared even when dismiss threw, so the next show starts fresh.
            loadDialog = null;
        }
    }
}
