/*
 * Collects free-text feedback in a dialog that hides the ad banner while it is open. The
 * constructor shows the dialog at once. Pressing the send button marks the app as rated, passes
 * the typed text to MainActivity.sendErrorReport and dismisses the dialog, and every dismissal
 * restores the banner.
 */
package com.ixterio.matchgame;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.ixterio.matchgame.util.Utilities;

public class MyFeedbackDialog extends Dialog
{
    BaseActivity activity;


    /**
     * Constructing the dialog is enough to display it, because the constructor calls show().
     */
    public MyFeedbackDialog(@NonNull BaseActivity activity) {
        super(activity, R.style.myDialogTheme);
        this.activity = activity;

        activity.hideAdMobBanner();
        setCanceledOnTouchOutside(true);
        show();

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Restores the banner hidden in the constructor, whichever way the dialog is closed.
        activity.restoreAdMobBanner();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.my_feedback_dlg, null);
        setContentView(dialogView);

        final EditText textEdit =  findViewById(R.id.feedback_dlg_review);
        textEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Plain text input without the multi-line flag lets the keyboard show the Done action.
        textEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);

        textEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit enables the send button, and clearing the text again does not disable
                // it.
                findViewById(R.id.feedbackDlgButton).setEnabled(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.feedbackDlgButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rated flag is stored before the feedback is sent.
                Utilities.storeRated(activity);


                String feedback = String.valueOf(((EditText) findViewById(R.id.feedback_dlg_review)).getText());
                MainActivity.sendErrorReport(activity, feedback);

                dismiss();
            }
        });
    }
}
