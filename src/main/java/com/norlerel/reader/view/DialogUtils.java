/*
 * Builds the app's dialogs from layouts styled with view_dialog and returns them unshown. The
 * confirm and upgrade dialogs share one two-button layout that createTwoButtonDialog fills, then
 * each wires the two buttons to its callback. The confirm dialog dismisses itself before calling
 * back. The upgrade dialog dismisses only on cancel and leaves confirm handling, including
 * closing, to its callback.
 */
package com.norlerel.reader.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norlerel.reader.R;

/** The app's loading, confirm and upgrade dialogs; callers show them. */
public class DialogUtils {

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    public interface UpgradeDialogCallback {
        void onCancel();

        /** The dialog stays open: the callback dismisses it or shows progress on its buttons. */
        void onConfirm(Dialog dialog, TextView tvConfirm, TextView tvCancel);
    }

    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.view_dialog);
        dialog.setContentView(R.layout.dialog_loading);
        // Outside taps don't close it, but the back key still cancels it, since setCancelable
        // stays at its default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** Either button dismisses the dialog, then calls the listener. */
    public static Dialog createConfirmDialog(Context context, String cancel, String confirm, String content,
                                             final DialogListener listener, boolean cancelable) {
        final Dialog dialog = createTwoButtonDialog(context, cancel, confirm, content, cancelable);
        dialog.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener is called with no null check, so it must be non-null whenever a
                // button can be tapped.
                listener.onCancel();
            }
        });
        dialog.findViewById(R.id.tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onConfirm();
            }
        });
        return dialog;
    }

    public static Dialog createUpgradeDialog(Context context, String cancel, String confirm, String content,
                                             final UpgradeDialogCallback callback, boolean cancelable) {
        final Dialog dialog = createTwoButtonDialog(context, cancel, confirm, content, cancelable);
        // The layout must hold both button ids as TextViews, or the listeners below can't be
        // attached.
        final TextView tvCancel = dialog.findViewById(R.id.tv_dialog_cancel);
        final TextView tvConfirm = dialog.findViewById(R.id.tv_dialog_confirm);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onCancel();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is dismissed here: repeated taps call onConfirm again while the dialog
                // stays up, so the callback must guard against that.
                callback.onConfirm(dialog, tvConfirm, tvCancel);
            }
        });
        return dialog;
    }

    /** An empty cancel text keeps the platform's "Cancel". */
    private static Dialog createTwoButtonDialog(Context context, String cancel, String confirm, String content,
                                                boolean cancelable) {
        Dialog dialog = new Dialog(context, R.style.view_dialog);
        dialog.setContentView(R.layout.dialog_confirm);
        // When false, neither the back key nor an outside tap closes the dialog, only its buttons
        // or code.
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.tv_dialog_content)).setText(content);
        ((TextView) dialog.findViewById(R.id.tv_dialog_cancel))
                .setText(TextUtils.isEmpty(cancel) ? context.getString(android.R.string.cancel) : cancel);
        ((TextView) dialog.findViewById(R.id.tv_dialog_confirm)).setText(confirm);
        // Returned with no click listeners; each caller above attaches its own to the two buttons.
        return dialog;
    }
}
