/*
 * Builds a non-cancelable agreement dialog. Its body is either HTML with tappable links or plain
 * text, and its title is chosen from Constants.SQ_CHANNEL_NAME. The class extends Dialog but also
 * holds a separate inner Dialog, built from the Privacy_Dialog style and layout. That inner dialog
 * is what appears on screen, and show and dismiss forward to it. Callers set button texts and
 * listeners first, then call doCreate to wire them, then call show.
 */
package com.renvefen.h5.stoneage.sqysr.ay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.renvefen.h5.stoneage.sqysr.ay.utils.Constants;
import com.renvefen.h5.stoneage.sqysr.ay.utils.SQRes;

public class PrivacyDialog extends Dialog {
    private String positiveButtonText;
    private DialogInterface.OnClickListener positiveButtonClickListener;
    private String negativeButtonText;
    private DialogInterface.OnClickListener negativeButtonClickListener;
    private boolean mCancelable = false;
    TextView titleText;
    TextView contentText;
    TextView disDialogButton;
    TextView submitButton;
    Context context;
    Dialog dialog;
    private String contentStr;

    public PrivacyDialog(Context context, String htmlContent, boolean isHtml) {
        super(context);
        this.context = context;
        // Views are looked up on the inner dialog because it owns the inflated layout, not this
        // outer Dialog.
        dialog = new Dialog(context, SQRes.style.Privacy_Dialog);
        dialog.setContentView(SQRes.layout.sq_privacy_layout);
        titleText = dialog.findViewById(SQRes.id.privacy_title_tv);
        contentText = dialog.findViewById(SQRes.id.privacy_content_tv);
        disDialogButton = dialog.findViewById(SQRes.id.privacy_no_tv);
        submitButton = dialog.findViewById(SQRes.id.privacy_yes_tv);
        this.contentStr = htmlContent;
        if (isHtml) {
            // LinkMovementMethod makes the anchor tags in the HTML respond to taps; without it the
            // links render but do nothing.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setText(Html.fromHtml("" + htmlContent));
        } else {
            contentText.setText(htmlContent);
        }

        // The title follows the channel name. "xmwandroidwsyxxsb" and "test" each get their own
        // title, and any other value, including an empty one, gets the default.
        if (!TextUtils.isEmpty(Constants.SQ_CHANNEL_NAME)
                && Constants.SQ_CHANNEL_NAME.equals("xmwandroidwsyxxsb")) {
            titleText.setText("星河数码用户协议和隐私政策");
        } else if (!TextUtils.isEmpty(Constants.SQ_CHANNEL_NAME)
                && Constants.SQ_CHANNEL_NAME.equals("test")) {
            titleText.setText("云川互动用户协议和隐私政策");
        } else {
            titleText.setText("明月互娱用户协议和隐私政策");
        }
    }

    /**
     * The listener fields are read when this runs, so setPositiveButton and setNegativeButton must
     * be called first. A button whose listener is null keeps its layout text and gets no click
     * handler.
     */
    public PrivacyDialog doCreate() {
        dialog.setCancelable(false);
        if (positiveButtonClickListener != null) {
            submitButton.setText(positiveButtonText);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the inner dialog, so dismissing through it closes the
                    // dialog that is actually shown.
                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    dialog.dismiss();
                }
            });
        }

        if (negativeButtonClickListener != null) {
            disDialogButton.setText(negativeButtonText);
            disDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    dialog.dismiss();
                }
            });
        }

        return this;
    }

    /**
     * Only stores the values for doCreate. It returns the object typed as Dialog, so a chained
     * call can no longer reach PrivacyDialog methods.
     */
    public Dialog setPositiveButton(String positiveButtonText, final DialogInterface.OnClickListener listener) {
        this.positiveButtonText = positiveButtonText;
        this.positiveButtonClickListener = listener;
        return this;
    }

    public Dialog setNegativeButton(String negativeButtonText, final DialogInterface.OnClickListener listener) {
        this.negativeButtonText = negativeButtonText;
        this.negativeButtonClickListener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setmCancelable(boolean mCancelable) {
        this.mCancelable = mCancelable;
    }
}
