/*
 * Each dialog's views come from builder(), which inflates the layout, hides every part and sizes
 * the box. The setters fill a view and raise a show flag. show() turns those flags into visibility
 * and backgrounds through setLayout, then displays the dialog. The constructor keeps only the
 * context and the default display. The setters and show() touch views and the dialog that
 * builder() creates, so builder() must come first.
 */
package com.zalrorel.winkchat.view.alert;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.zalrorel.winkchat.R;

/**
 * A confirm dialog with a title, a message and up to two buttons, built in the same way as
 * EvaluationAlertDialog: builder() first, then the setters, then show().
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	private Display display;
	/**
	 * The four flags record which setters have run; only setLayout reads them.
	 */
	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public AlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Kept for builder(), which takes 85% of this display's width for the dialog box.
		display = windowManager.getDefaultDisplay();
	}

	@SuppressLint("InflateParams")
	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_alert_dialog, null);
		lLayout_bg = view.findViewById(R.id.lLayout_bg);
		txt_title = view.findViewById(R.id.txt_title);
		txt_msg = view.findViewById(R.id.txt_msg);
		btn_neg = view.findViewById(R.id.btn_neg);
		btn_pos = view.findViewById(R.id.btn_pos);
		img_line = view.findViewById(R.id.img_line);
		// This runs after the views are found, so setGone's check on lLayout_bg passes and every
		// part starts hidden.
		setGone();
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// The background is 85% of the display width; its height wraps the content.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), LayoutParams.WRAP_CONTENT));
		return this;
	}

	/**
	 * Hides the title, message, both buttons and the divider and clears every show flag.
	 */
	public AlertDialog setGone() {
		// Before builder() the views are still null, so only the flags are cleared. Texts and
		// click listeners set earlier are kept either way.
		if (lLayout_bg != null) {
			txt_title.setVisibility(View.GONE);
			txt_msg.setVisibility(View.GONE);
			btn_neg.setVisibility(View.GONE);
			btn_pos.setVisibility(View.GONE);
			img_line.setVisibility(View.GONE);
		}
		showTitle = false;
		showMsg = false;
		showPosBtn = false;
		showNegBtn = false;
		return this;
	}

	public AlertDialog setTitle(String title) {
		showTitle = true;
		// A null or empty title falls back to the Common_Tip string, so a title is still shown.
		if (TextUtils.isEmpty(title)) {
			txt_title.setText(context.getString(R.string.Common_Tip));
		} else {
			txt_title.setText(title);
		}
		return this;
	}

	public AlertDialog setMsg(String msg) {
		showMsg = true;
		txt_msg.setText(msg);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final OnClickListener listener) {
		showPosBtn = true;
		btn_pos.setText(text);
		btn_pos.setTextColor(ContextCompat.getColor(context, R.color.action_sheet_blue));
		// The caller's listener runs first, then the dialog is dismissed. With a null listener the
		// click only dismisses.
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dismiss();
			}
		});
		return this;
	}

	public AlertDialog setNegativeButton(String text, final OnClickListener listener) {
		showNegBtn = true;
		btn_neg.setText(text);
		btn_neg.setTextColor(ContextCompat.getColor(context, R.color.action_sheet_blue));
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dismiss();
			}
		});
		return this;
	}

	/**
	 * Null until builder() has run.
	 */
	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * Runs on every show() and picks visibility and backgrounds from the flags the setters raised.
	 */
	private void setLayout() {
		// setLayout only makes views visible. Hiding parts again is left to setGone.
		if (showTitle) {
			txt_title.setVisibility(View.VISIBLE);
		}
		if (showMsg) {
			txt_msg.setVisibility(View.VISIBLE);
		}
		// With no button configured, the positive button is shown with empty text and only
		// dismisses.
		if (!showPosBtn && !showNegBtn) {
			btn_pos.setText("");
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alert_dialog_selector);
			btn_pos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		// The four button branches cover every combination of the two flags, so exactly one of
		// them runs. With both buttons, the positive one gets the right-hand background, the
		// negative one the left, and the divider shows between them.
		if (showPosBtn && showNegBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alert_dialog_right_selector);
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.alert_dialog_left_selector);
			img_line.setVisibility(View.VISIBLE);
		}
		if (showPosBtn && !showNegBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alert_dialog_selector);
		}
		if (!showPosBtn && showNegBtn) {
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.alert_dialog_selector);
		}
	}

	public void show() {
		// Visibility is settled here, so a setter called after show() changes the text but not
		// what is visible until the next show().
		setLayout();
		dialog.show();
	}

	public void dismiss() {
		// Before builder() there is no dialog, and this does nothing.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
