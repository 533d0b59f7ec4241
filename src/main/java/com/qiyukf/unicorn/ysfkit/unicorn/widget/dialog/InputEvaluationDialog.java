/*
 * Shows a dialog where the user edits an evaluation text and either submits it or closes it. The
 * caller fills the field through setContent, which also records the starting text, and registers
 * an OnCompleteListener. Closing compares the trimmed text with that starting text; if they
 * differ, it dismisses this dialog and asks for confirmation, reopening it when the user keeps
 * editing. Every dismissal goes through cancel, so the keyboard is hidden first.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.unicorn.theme.ThemeManager;
import com.qiyukf.unicorn.ysfkit.unicorn.theme.DrawableUtils;
import com.qiyukf.unicorn.ysfkit.unicorn.util.KeyboardUtils;

public class InputEvaluationDialog extends Dialog implements View.OnClickListener {

    private View vClose;
    private EditText etContent;
    private Button btnSubmit;
    private OnCompleteListener onCompleteListener;
    /**
     * Text given to setContent, with null turned into an empty string; the close button compares
     * the trimmed field text against it to decide whether edits would be lost.
     */
    private String origContent;

    public InputEvaluationDialog(Context context) {
        super(context, R.style.ysf_dialog_default_style);

        View view = LayoutInflater.from(context).inflate(R.layout.ysf_dialog_input_evaluation, new LinearLayout(context), false);
        setContentView(view);
        // Back presses and outside touches cannot dismiss it, so the close and submit buttons are
        // the only ways out.
        setCancelable(false);

        vClose = view.findViewById(R.id.ysf_dialog_input_close);
        etContent = view.findViewById(R.id.ysf_dialog_input_edit);
        btnSubmit = view.findViewById(R.id.ysf_dialog_input_submit);

        if (ThemeManager.getInstance().hasCustomTheme()) {
            btnSubmit.setBackgroundDrawable(DrawableUtils.createButtonBackground(ThemeManager.getInstance().getThemeConfig().getThemeColor()));
        }

        vClose.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // The watcher field is already set here, because instance field initializers run right
        // after the super constructor call.
        etContent.addTextChangedListener(textWatcher);
    }

    public InputEvaluationDialog setContent(String content, String hint) {
        if (content == null) {
            content = "";
        }
        origContent = content;
        etContent.setText(content);
        etContent.setHint(hint);
        // Setting the text fires the watcher, so submit is enabled or disabled to match the new
        // text; the cursor is then placed at the end.
        etContent.setSelection(etContent.length());
        return this;
    }

    public InputEvaluationDialog setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == vClose) {
            cancel();
            if (!getContent().equals(origContent)) {
                UnicornDialog.showDoubleBtnDialog(getContext(), null, "确定放弃编辑吗？", false, new UnicornDialog.OnClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Choice 0 ends the edit through onCloseDialog; choice 1 shows this dialog
                        // again with its text still in place.
                        if (which == 0 && onCompleteListener != null) {
                            onCompleteListener.onCloseDialog();
                        }
                        if (which == 1) {
                            show();
                        }
                    }
                });
            } else {
                if (onCompleteListener != null) {
                    onCompleteListener.onCloseDialog();
                }
            }

        } else if (v == btnSubmit) {
            // Without a listener, submit does nothing and the dialog stays open.
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(getContent());
                cancel();
            }
        }
    }

    @Override
    public void cancel() {
        // Hides the keyboard before the window is torn down; both close and submit go through
        // this.
        KeyboardUtils.hideKeyboard(etContent);
        super.cancel();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only input such as "  " trims to length 0 and keeps submit disabled.
            btnSubmit.setEnabled(getContent().length() > 0);
        }
    };

    private String getContent() {
        return etContent.getText().toString().trim();
    }

    public interface OnCompleteListener {
        void onComplete(String txt);

        void onCloseDialog();
    }

}
