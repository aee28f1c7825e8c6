/*
 * Builds a vertical form in code with one EditText per constructor hint, in the hints' order, so a
 * subclass reads the input for hint i through text(i). 提交 calls the subclass's onSubmit. 关闭 calls
 * cancel, which fires whatever OnCancelListener the subclass set. tell lets a subclass's request
 * thread report errors as toasts.
 */
package com.elteza.sdk.inner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elteza.sdk.inner.platform.ControlCenter;
import com.elteza.sdk.inner.ui.uiState;

/**
 * A small SDK form built in code: a title, one input per hint, and 提交 / 关闭 buttons. 关闭 and the
 * back key cancel the form; subclasses check the inputs in onSubmit.
 */
abstract class FormDialog extends Dialog {

    private final String title;
    private final String[] hints;
    /**
     * Sized at construction but filled only in onCreate, so the entries stay null until the dialog
     * is first shown.
     */
    protected final EditText[] fields;

    FormDialog(Context context, String title, String... hints) {
        super(context);
        this.title = title;
        this.hints = hints;
        this.fields = new EditText[hints.length];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the form do not cancel it, so only 关闭 and the back key reach the cancel
        // listener.
        setCanceledOnTouchOutside(false);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(48, 32, 48, 32);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        layout.addView(titleView);
        for (int i = 0; i < hints.length; i++) {
            fields[i] = new EditText(getContext());
            fields[i].setHint(hints[i]);
            fields[i].setTextColor(Color.BLACK);
            fields[i].setHintTextColor(Color.GRAY);
            fields[i].setSingleLine();
            layout.addView(fields[i]);
        }
        Button submit = new Button(getContext());
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        layout.addView(submit);
        Button close = new Button(getContext());
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        layout.addView(close);
        setContentView(layout);
        // The width is four fifths of uiState.screenWidth: a 1080 px screen gives 864 px. The
        // height follows the content.
        getWindow().setLayout(uiState.screenWidth * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    protected String text(int index) {
        // Trimmed, so input made only of spaces reads as empty.
        return fields[index].getText().toString().trim();
    }

    /**
     * Tells the user a message as a toast; may be called from any thread.
     */
    protected void tell(final String message) {
        // Posted rather than shown directly, because a Toast has to be made on the main thread.
        ControlCenter.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected abstract void onSubmit();
}
