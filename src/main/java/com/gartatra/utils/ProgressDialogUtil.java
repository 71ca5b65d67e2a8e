/*
 * Builds an untitled dialog from the dialog_loading layout that a touch outside does not dismiss;
 * the caller shows and dismisses it.
 */
package com.gartatra.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.gartatra.R;

/**
 * The loading dialog that the syncs show.
 */
public class ProgressDialogUtil {

    public static Dialog createLoadingDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        Dialog dialog = new Dialog(context);
        // This must come before setContentView, because Dialog rejects window features requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
