/*
 * Builds an alert dialog from the common_alert layout and shows it with one or two buttons. The
 * constructor inflates the layout, finds the title, message and button views, and creates the
 * dialog once. setContent fills the text and cancelability, and showWithButtons sets labels,
 * listeners and button widths, shows the dialog and then calls AlertPlayer.playNotification with
 * the dialog's context.
 */
package com.veldavel.cabbydriver.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavel.cabbydriver.R;

public class AlertHelper {
    /**
     * dialogView is static, so each new AlertHelper replaces it with the most recently built
     * dialog's view.
     */
    public static LinearLayout dialogView;
    private final TextView titleView;
    private final TextView messageView;
    android.support.v7.app.AlertDialog dialog;
    private final android.support.v7.app.AlertDialog.Builder builder;
    private final Button okButton;
    private final Button cancelButton;

    /**
     * The views are looked up in the inflated layout that builder.setView hands to the dialog, so
     * later edits through these fields change what the dialog displays.
     */
    public AlertHelper(Context context) {
        builder = new android.support.v7.app.AlertDialog.Builder(context);
        dialogView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_alert, null);
         titleView = (TextView) dialogView.findViewById(R.id.title);
        messageView = (TextView) dialogView.findViewById(R.id.msg);
        okButton = (Button) dialogView.findViewById(R.id.okButton);
        cancelButton = (Button) dialogView.findViewById(R.id.cancel);
        builder.setView(dialogView);
        dialog = builder.create();

    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * A non-null cancelText gives both buttons width 0 and weight 1, so they split the row in
     * half. A null cancelText hides cancel with GONE, ignores cancelListener and gives ok weight
     * 2, so it fills the row alone.
     */
    public void showWithButtons(String okText, String cancelText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        okButton.setText(okText);
        okButton.setOnClickListener(okListener);
        if (cancelText != null){
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(cancelListener);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            okButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        } else{
            cancelButton.setVisibility(View.GONE);
            okButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));
        }
        okButton.requestLayout();
        cancelButton.requestLayout();
        dialog.show();
        AlertPlayer.playNotification(dialog.getContext());
    }


    public void setContent(String title, String message, boolean cancelable) {
        titleView.setText(title);
        messageView.setText(message);
        // With false, the back key and taps outside the dialog no longer close it.
        dialog.setCancelable(cancelable);
    }

}
