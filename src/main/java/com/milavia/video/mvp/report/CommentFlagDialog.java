/*
 * Dialog that lists the reasons from the flag_reasons array as radio buttons and preselects the
 * first. On submit it passes the chosen button's text to the FlagListener and then dismisses;
 * cancel dismisses without calling the listener.
 */
package com.milavia.video.mvp.report;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syvano.dialog.TimedDialog;
import com.video.yoha.R;

/**
 * Reason chooser for flagging a comment or reporting a video. Submit hands the chosen reason to
 * the FlagListener and closes the dialog; cancel just closes it.
 */
public class CommentFlagDialog extends TimedDialog {

    public interface FlagListener {
        void onFlagSubmit(String reason);
    }

    private FlagListener flagListener;
    private final RadioGroup reasonGroup;

    public CommentFlagDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment_flag);

        reasonGroup = findViewById(R.id.rg_flag_reasons);
        // The buttons are added without ids; RadioGroup assigns each one an id of its own, which
        // check and getCheckedRadioButtonId depend on.
        for (String reason : context.getResources().getStringArray(R.array.flag_reasons)) {
            RadioButton button = new RadioButton(context);
            button.setText(reason);
            reasonGroup.addView(button);
        }
        // The first reason is chosen until the user picks another.
        reasonGroup.check(reasonGroup.getChildAt(0).getId());

        findViewById(R.id.btn_flag_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button is always checked here, since the first is preselected and the user
                // cannot clear a radio group.
                RadioButton checked = reasonGroup.findViewById(reasonGroup.getCheckedRadioButtonId());
                if (flagListener != null) {
                    flagListener.onFlagSubmit(checked.getText().toString());
                }
                // Dismisses even when no listener is set.
                dismiss();
            }
        });
        findViewById(R.id.btn_flag_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public CommentFlagDialog setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /**
     * Returns this so the setters can be chained after construction.
     */
    public CommentFlagDialog setFlagListener(FlagListener flagListener) {
        this.flagListener = flagListener;
        return this;
    }
}
