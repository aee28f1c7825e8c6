/*
 * Shows a loading dialog that cannot be cancelled and records when it was created. A worker thread
 * can call showFixTime before dismissing it, so the dialog stays visible for at least FIX_TIME
 * even when the work finished quickly.
 */
package com.elteza.sdk.inner.ui.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The SDK's loading dialog: a title, a spinner and a message.
 */
public class LoadingBase extends Dialog {

    /**
     * The least time the dialog stays on screen, in milliseconds.
     */
    private static final long FIX_TIME = 800;

    private final String title;
    private final String message;
    /**
     * Set in onCreate; it stays 0 until the dialog is first shown.
     */
    private long shownAt;

    public LoadingBase(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shownAt = System.currentTimeMillis();
        // Not cancelable, so the back key does not close it; it stays until dismissed in code.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(48, 32, 48, 32);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        layout.addView(titleView);
        layout.addView(new ProgressBar(getContext()));
        TextView messageView = new TextView(getContext());
        messageView.setText(message);
        messageView.setTextColor(Color.DKGRAY);
        layout.addView(messageView);
        setContentView(layout);
    }

    /**
     * Blocks the calling worker thread until the dialog has been up for FIX_TIME.
     */
    public void showFixTime() {
        // For example, a dialog created 300 ms ago gives a 500 ms sleep. After 800 ms or more, or
        // before onCreate has set shownAt, left is not positive and the call returns at once.
        long left = FIX_TIME - (System.currentTimeMillis() - shownAt);
        if (left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption; the
                // wait is cut short.
                Thread.currentThread().interrupt();
            }
        }
    }
}
