/*
 * Keeps one CustomProgressDialog in a static field. Every openDialog overload funnels into the
 * full form, which builds and shows a new dialog only when none exists or the current one is no
 * longer showing; closeDialog dismisses it and clears the field. Only the no-argument openDialog
 * is public, so callers always get a cancelable dialog with no message, zero width and height, and
 * no dismiss listener.
 */
package com.renrano.communityuser.face.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StyleRes;

public class ProgressDlgHelper {
    /**
     * Null before the first open and after closeDialog; otherwise it holds the most recently built
     * dialog.
     */
    private static CustomProgressDialog sProcessDialog = null;

    /** 显示环形提示框 */
    public static void openDialog(Context context) {
        openDialog(context, null);
    }

    private static void openDialog(Context context, String str) {
        openDialog(context, str, true);
    }

    private static void openDialog(Context context, String str, boolean isCanCancel) {
        openDialog(context, str, isCanCancel, null);
    }

    private static void openDialog(Context context, String str, boolean isCanCancel, DialogInterface.OnDismissListener onDismissListener) {
        openDialog(context, str, isCanCancel, 0, 0, onDismissListener);
    }


    /**
     * @param msgResId 文字显示
     * @param canCancel 提示框是否可以被取消
     * @param onDismissListener 提示框销毁 之后 的动作
     */
    private static void openDialog(Context context,
                                   String msgResId, boolean canCancel,
                                   int width,@StyleRes int height,
                                   DialogInterface.OnDismissListener onDismissListener) {

        // A call while a dialog is still showing does nothing, so the listener passed with that
        // call is dropped.
        if (sProcessDialog == null || !sProcessDialog.mDialog.isShowing()) {
            sProcessDialog = new CustomProgressDialog(context, msgResId, canCancel, width, height);
            // A failure in show is only logged; the dialog is still kept in the field and the
            // listener still attached.
            try {
                sProcessDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (onDismissListener != null) {
                sProcessDialog.getDialog().setOnDismissListener(onDismissListener);
            }
        }
    }

    /** 关闭提示框 */
    public static void closeDialog() {
        // Dismiss errors are caught so that the field is always cleared, letting the next
        // openDialog build a fresh dialog.
        if (sProcessDialog != null) {
            try {
                if (sProcessDialog.mDialog != null) {
                    sProcessDialog.mDialog.dismiss();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            sProcessDialog = null;
        }
    }

}
