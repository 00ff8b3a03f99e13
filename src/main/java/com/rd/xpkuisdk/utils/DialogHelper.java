/*
 * Shows the SDK's toasts and dialogs through many aliases that funnel into a few methods.
 * showToast handles messages, createLoadingDialog and showProgressDialog handle the two shared
 * indeterminate dialogs, createProgressDialog handles percentage dialogs, and createConfirmDialog
 * and showListDialog build choices. Each static field holds at most one dialog: every show first
 * dismisses the previous one, and each dismiss clears its field, so a second dismiss does nothing.
 * Percentage, confirm and list dialogs are not kept here, so callers must hold and dismiss what
 * they get back.
 */
package com.rd.xpkuisdk.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.rd.xpkuisdk.ui.LoadingDialog;
import com.rd.xpkuisdk.ui.LoadingDialog2;

/**
 * The SDK's dialogs and toasts. One shared loading dialog (showLoading / dismissLoading) and one
 * shared progress dialog (showProgressDialog / dismissProgressDialog) are kept here.
 */
public class DialogHelper {
    /**
     * Holds the dialog last shown by createLoadingDialog and is null after dismissLoading; the
     * dialog refers to the context it was made with, so that context stays reachable until then.
     */
    private static LoadingDialog loadingDialog;
    /**
     * The showProgressDialog counterpart: it is declared as Dialog, but the only assignment stores
     * a LoadingDialog.
     */
    private static Dialog progressDialog;

    /**
     * A toast of message; a duration above 2000 ms gives the long toast.
     */
    public static void showToast(Context context, String title, String message, int duration) {
        // A missing context or an empty message shows nothing; an empty title only drops the title
        // line.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        String text = TextUtils.isEmpty(title) ? message : title + "\n" + message;
        // Toast has only two fixed lengths, so duration serves purely to choose one: 3000 gives
        // LENGTH_LONG and 2000 gives LENGTH_SHORT.
        Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * An alias of showToast; like show and showMessageDialog, it opens no dialog despite its name.
     */
    public static void showMessage(Context context, String title, String message, int duration) {
        showToast(context, title, message, duration);
    }

    public static void show(Context context, String title, String message, int duration) {
        showToast(context, title, message, duration);
    }

    public static void showMessageDialog(Context context, String title, String message, int duration) {
        showToast(context, title, message, duration);
    }

    /**
     * Unlike the four-argument overload, this one neither shows the dialog nor stores it in the
     * shared field, so dismissLoading cannot close it.
     */
    public static LoadingDialog createLoadingDialog(Context context, String message) {
        return new LoadingDialog(context, message);
    }

    /**
     * Shows message in the shared loading dialog (made anew) and returns it.
     */
    public static LoadingDialog createLoadingDialog(Context context, String message, boolean cancelable,
                                                    DialogInterface.OnCancelListener cancelListener) {
        // Closing the previous shared loading dialog first means two never stack and the field
        // never loses track of a visible one.
        dismissLoading();
        loadingDialog = new LoadingDialog(context, message);
        loadingDialog.setCancelable(cancelable);
        // Back press cancels only when cancelable is true; a touch outside never cancels, whatever
        // the setting.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(cancelListener);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * showLoading and showLoadingDialog are aliases; their two-argument forms give a dialog that
     * back press cannot cancel.
     */
    public static LoadingDialog showLoading(Context context, String message, boolean cancelable,
                                            DialogInterface.OnCancelListener cancelListener) {
        return createLoadingDialog(context, message, cancelable, cancelListener);
    }

    public static LoadingDialog showLoading(Context context, String message) {
        return createLoadingDialog(context, message, false, null);
    }

    public static LoadingDialog showLoadingDialog(Context context, String message) {
        return createLoadingDialog(context, message, false, null);
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            // A dialog that is already closed, for example by a cancel, is not dismissed again,
            // but the field is still cleared.
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // its window is already gone with its activity
                }
            }
            loadingDialog = null;
        }
    }

    public static void hideLoading() {
        dismissLoading();
    }

    /**
     * Shows message in the shared progress dialog (made anew) and returns it.
     */
    public static Dialog showProgressDialog(Context context, String message, boolean cancelable,
                                            DialogInterface.OnCancelListener cancelListener) {
        // Follows the same pattern as createLoadingDialog but is tracked in progressDialog, so a
        // loading dialog and a progress dialog can be up at once and each dismiss closes only its
        // own.
        dismissProgressDialog();
        LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        progressDialog = dialog;
        return dialog;
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // its window is already gone with its activity
                }
            }
            progressDialog = null;
        }
    }

    /**
     * A percentage dialog for a long job, shown; cancelling it calls cancelListener.
     */
    public static LoadingDialog2 createProgressDialog(Context context, String message,
                                                      DialogInterface.OnCancelListener cancelListener) {
        // Not tracked in a field: each call makes and shows another dialog, and the caller
        // dismisses the one returned.
        LoadingDialog2 dialog = new LoadingDialog2(context, message);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * Shares its name with the two-argument showLoadingDialog, but this overload returns the
     * percentage LoadingDialog2 rather than the shared LoadingDialog.
     */
    public static LoadingDialog2 showLoadingDialog(Context context, String message,
                                                   DialogInterface.OnCancelListener cancelListener) {
        return createProgressDialog(context, message, cancelListener);
    }

    public static LoadingDialog2 showLoadingDialog2(Context context, String message,
                                                    DialogInterface.OnCancelListener cancelListener) {
        return createProgressDialog(context, message, cancelListener);
    }

    /**
     * A two-button dialog, not yet shown: negative text and listener first, then positive. A null
     * text leaves that button out.
     */
    public static Dialog createConfirmDialog(Context context, String title, String message,
                                             String negative, DialogInterface.OnClickListener negativeListener,
                                             String positive, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Only null drops a button; an empty string still adds a button with an empty label.
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener);
        }
        if (positive != null) {
            builder.setPositiveButton(positive, positiveListener);
        }
        return builder.create();
    }

    /**
     * Shows the dialog built by createConfirmDialog; showAlert, showAlertDialog and
     * showChoiceDialog all forward here unchanged.
     */
    public static Dialog showConfirmDialog(Context context, String title, String message,
                                           String negative, DialogInterface.OnClickListener negativeListener,
                                           String positive, DialogInterface.OnClickListener positiveListener) {
        Dialog dialog = createConfirmDialog(context, title, message, negative, negativeListener, positive,
                positiveListener);
        dialog.show();
        return dialog;
    }

    public static Dialog showAlert(Context context, String title, String message,
                                   String negative, DialogInterface.OnClickListener negativeListener,
                                   String positive, DialogInterface.OnClickListener positiveListener) {
        return showConfirmDialog(context, title, message, negative, negativeListener, positive, positiveListener);
    }

    public static Dialog showAlertDialog(Context context, String title, String message,
                                         String negative, DialogInterface.OnClickListener negativeListener,
                                         String positive, DialogInterface.OnClickListener positiveListener) {
        return showConfirmDialog(context, title, message, negative, negativeListener, positive, positiveListener);
    }

    public static Dialog showChoiceDialog(Context context, String title, String message,
                                          String negative, DialogInterface.OnClickListener negativeListener,
                                          String positive, DialogInterface.OnClickListener positiveListener) {
        return showConfirmDialog(context, title, message, negative, negativeListener, positive, positiveListener);
    }

    /**
     * A one-button (OK) dialog of string resources, shown.
     */
    public static Dialog showConfirmDialog(Context context, int titleId, int messageId,
                                           DialogInterface.OnClickListener okListener) {
        // Null negative text leaves just the positive button, labelled with the platform's OK
        // string; getString throws Resources.NotFoundException for an unknown id.
        return showConfirmDialog(context, context.getString(titleId), context.getString(messageId), null, null,
                context.getString(android.R.string.ok), okListener);
    }

    public static Dialog showListDialog(Context context, String title, String[] items,
                                        DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // Tapping a row calls listener with that row's index as which, and the AlertDialog then
        // closes itself.
        builder.setItems(items, listener);
        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
