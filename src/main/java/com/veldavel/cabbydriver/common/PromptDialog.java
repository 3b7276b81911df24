/*
 * Shows a one-message prompt from the common_prompt layout and keeps the current dialog and its
 * views in static fields. Each new PromptDialog dismisses and drops the previous active dialog
 * before it builds its own, so the static fields point at the latest one. The static dismiss
 * methods act on that dialog from anywhere, and show fills the message, sets cancelability and
 * hides the close button.
 */
package com.veldavel.cabbydriver.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavel.cabbydriver.R;

public class PromptDialog {
    static android.support.v7.app.AlertDialog activeDialog;
    static LinearLayout promptView;
    static TextView messageView;
    private final ImageView closeButton;
    private final android.support.v7.app.AlertDialog.Builder builder;
    private final Button cancelButton;
    private final Context context;

    public PromptDialog(Context context) {
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }

        builder = new android.support.v7.app.AlertDialog.Builder(context);
        this.context = context;

        promptView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_prompt, null);
        closeButton = (ImageView) promptView.findViewById(R.id.closeButton);
        messageView = (TextView) promptView.findViewById(R.id.msg);
        cancelButton = (Button) promptView.findViewById(R.id.cancel);
        builder.setView(promptView);
        activeDialog = builder.create();

    }

    public static void dismissActive() {
        if (activeDialog != null) {
            activeDialog.dismiss();
        }
    }

    /**
     * messageView is read only after activeDialog is found non-null, which means a constructor has
     * already set it. The text must match exactly, so a caller can close the prompt only while it
     * still shows that caller's message.
     */
    public static void dismissIfMessageMatches(String message) {
        if (activeDialog != null && messageView.getText().toString().equals(message))
            activeDialog.dismiss();


    }

    public void show(String message, boolean cancelable) {

        messageView.setText(message);
        activeDialog.setCancelable(cancelable);
        activeDialog.show();
        closeButton.setVisibility(View.GONE);
    }



}
