/*
 * Shows a star-rating alert whose title and buttons appear only when a setter asked for them. The
 * constructor keeps the default display. builder() inflates the layout, resets everything through
 * setGone, wraps the view in a Dialog and sizes it from that display, so it must run before any
 * setter, show() or dismiss() can touch a view. The setters record what they configured in the
 * show* flags, and show() passes those flags to setLayout to choose visibility and button
 * backgrounds. Each button dismisses the dialog after its listener runs, and the positive listener
 * also receives the current rating.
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
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zalrorel.winkchat.R;

public class EvaluationAlertDialog {
	private Context context;
	private Dialog dialog;
	private RatingBar ratingBar;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	private Display display;
	/**
	 * Set by the setters and cleared by setGone; setLayout reads them only when show() is called,
	 * so the setters may be called in any order before that.
	 */
	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public EvaluationAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	@SuppressLint("InflateParams")
	public EvaluationAlertDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_alert_evaluation_dialog, null);
		ratingBar = view.findViewById(com.cuechat.voice.group.R.id.rb);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

			}
		});
		// 获取自定义Dialog布局中的控件
		lLayout_bg = view.findViewById(R.id.lLayout_bg);
		txt_title = view.findViewById(com.cuechat.voice.group.R.id.txt_title);
		btn_neg = view.findViewById(com.cuechat.voice.group.R.id.btn_neg);
		btn_pos = view.findViewById(com.cuechat.voice.group.R.id.btn_pos);
		img_line = view.findViewById(R.id.img_line);
		// Everything starts hidden with a rating of 4, so a part shows only if a setter flagged it
		// or a setLayout fallback applies.
		setGone();
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), LayoutParams.WRAP_CONTENT));
		return this;
	}
	
	public EvaluationAlertDialog setGone() {
		// Before builder() the views are still null, so only the view hiding is guarded; the flags
		// and the rating are reset on every call.
		if (lLayout_bg != null) {
			txt_title.setVisibility(View.GONE);
			btn_neg.setVisibility(View.GONE);
			btn_pos.setVisibility(View.GONE);
			img_line.setVisibility(View.GONE);
		}
		ratingBar.setRating(4);
		showTitle = false;
		showMsg = false;
		showPosBtn = false;
		showNegBtn = false;
		return this;
	}

	public EvaluationAlertDialog setTitle(String title) {
		showTitle = true;
		// A null or empty title falls back to the Common_Tip string, and the title is flagged as
		// shown either way.
		if (TextUtils.isEmpty(title)) {
			txt_title.setText(context.getString(R.string.Common_Tip));
		} else {
			txt_title.setText(title);
		}
		return this;
	}

	public EvaluationAlertDialog setPositiveButton(String text, @NonNull final AlertCallback listener) {
		return setPositiveButton(text, -1, listener);
	}
	
	public EvaluationAlertDialog setPositiveButton(String text, int color, @NonNull final AlertCallback listener) {
		showPosBtn = true;
		if ("".equals(text)) {
			btn_pos.setText("");
		} else {
			btn_pos.setText(text);
		}
		// -1 selects the default; color is a color resource id, resolved through
		// ContextCompat.getColor, not an ARGB value.
		if (color == -1) {
			color = R.color.action_sheet_blue;
		}
		btn_pos.setTextColor(ContextCompat.getColor(context, color));
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The rating is read at click time, so it is whatever the user left the bar
					// at. The dialog is dismissed after the callback.
					listener.onClick(v, ratingBar.getRating());
				}
				dismiss();
			}
		});
		return this;
	}

	public EvaluationAlertDialog setNegativeButton(String text, final OnClickListener listener) {
		return setNegativeButton(text, -1, listener);
	}
	
	public EvaluationAlertDialog setNegativeButton(String text, int color, final OnClickListener listener) {
		showNegBtn = true;
		if ("".equals(text)) {
			btn_neg.setText("");
		} else {
			btn_neg.setText(text);
		}
		if (color == -1) {
			color = R.color.action_sheet_blue;
		}
		btn_neg.setTextColor(ContextCompat.getColor(context, color));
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

	private void setLayout() {
		// With neither title nor message flagged, the title view stays visible but blank, so it
		// still takes its space.
		if (!showTitle && !showMsg) {
			txt_title.setText("");
			txt_title.setVisibility(View.VISIBLE);
		}

		if (showTitle) {
			txt_title.setVisibility(View.VISIBLE);
		}

		// With no button configured, the positive button is shown blank with the single-button
		// background, and it only dismisses.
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

		// With both buttons, they get the left and right selectors and the divider line between
		// them is shown.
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
		// Layout is applied here, not in the setters, so it reflects every setter call made before
		// show().
		setLayout();
		dialog.show();
	}

	public boolean isShowing() {
		// Reports false until builder() has created the dialog.
		if (dialog != null) {
			return dialog.isShowing();
		}
		return false;
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void setAlertCallback(AlertCallback alertCallback) {

	}

	public interface AlertCallback {
		void onClick(View v, float rating);
	}
}
