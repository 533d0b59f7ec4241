/*
 * Shows a bottom-anchored list dialog, 90% of the screen width, whose rows are built at runtime
 * from itemList inside the layout's content container, with a fixed cancel view below them. Items
 * and style values are stored by the setters and turned into views by addView, which runs once in
 * onCreate and again whenever an item list is set after onCreate has found the content container.
 * Tapping a row dismisses the dialog and then reports the row to whichever of the two callbacks
 * are set.
 */
package com.zalrorel.winkchat.view.dynamic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomListDialog extends Dialog {
    private CharSequence cancelTxt;
    private LinearLayout contentView;
    private Callback callback;
    private CallbackResId mCallbackResId;

    public BottomListDialog(Context context) {
        super(context, R.style.normalCustomDialog);
    }

    /**
     * Item text size in sp; zero or a negative value means the 14sp default.
     */
    private int itemTextSize;

    /**
     * Like the other style setters, this only stores the value; it reaches the views on the next
     * addView run, which happens in onCreate or when an item list is set after onCreate.
     */
    public void setItemTextSize(int itemTextSize) {
        this.itemTextSize = itemTextSize;
    }

    /**
     * A value of 0 counts as unset and falls back to gray #666666, so fully transparent black
     * cannot be chosen.
     */
    private int itemTextColor;

    public void setItemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
    }

    private int cancelTextColor;

    public void setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    private boolean cancelTextBold;

    public void setCancelTextBold(boolean cancelTextBold) {
        this.cancelTextBold = cancelTextBold;
    }

    private boolean itemTextBold;

    public void setItemTextBold(boolean itemTextBold) {
        this.itemTextBold = itemTextBold;
    }

    /**
     * When zero or negative, the cancel text takes the item size instead, or 14sp if that is unset
     * too.
     */
    private int cancelTextSize;

    public void setCancelTextSize(int cancelTextSize) {
        this.cancelTextSize = cancelTextSize;
    }

    public void setCancelTxt(CharSequence cancelTxt) {
        this.cancelTxt = cancelTxt;
    }

    /**
     * Row source for addView; position in this list is the index passed to Callback.
     */
    private List<CharSequence> itemList = new ArrayList<>();

    /**
     * Keeps the given list object itself rather than a copy; a null argument is ignored and the
     * current items stay.
     */
    public void setItemList(List<CharSequence> itemList) {
        if (itemList == null) return;
        this.itemList = itemList;
        if (contentView != null)
            addView();
    }

    /**
     * Resolves each id to its string now, so the text follows the context's current locale at call
     * time; an empty or null array leaves the current items unchanged.
     */
    public void setItemList(int... stringIds) {
        if (stringIds == null || stringIds.length <= 0) return;
        itemList.clear();
        for (int i = 0; i < stringIds.length; i++) {
            itemList.add(getContext().getString(stringIds[i]));
        }
        if (contentView != null)
            addView();
    }

    public void setItemList(CharSequence... items) {
        if (items == null || items.length <= 0) return;
        itemList.clear();
        for (int i = 0; i < items.length; i++) {
            itemList.add(items[i]);
        }
        if (contentView != null)
            addView();
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCallbackResId(CallbackResId callbackResId) {
        this.mCallbackResId = callbackResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_list);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width is 90% of the screen, e.g. 972px on a 1080px-wide screen; the height wraps the
        // rows.
        lp.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.9f);
        window.setAttributes(lp);
        contentView = findViewById(R.id.content);
        // The cancel view only dismisses and never reaches either callback.
        findViewById(R.id.cancel).setOnClickListener(v -> {
            dismiss();
        });
        // Must run after contentView is assigned, since addView uses it without a null check.
        addView();
    }

    private void addView() {
        // Clears earlier rows so that rebuilding after a new item list does not stack duplicates.
        if (contentView.getChildCount() > 0) {
            contentView.removeAllViews();
        }
        int color = Color.parseColor("#666666");
        LinearLayout.LayoutParams lp;
        int itemH = ScreenUtil.dip2px(getContext(), 52);
        int lineH = ScreenUtil.dip2px(getContext(), 1);
        // For three items this adds row, line, row, line, row: each row is 52dp high and each
        // separator 1dp.
        for (int index = 0; index < itemList.size(); index++) {
            TextView item = new TextView(getContext());
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize > 0 ? itemTextSize : 14f);
            item.setTextColor(itemTextColor == 0 ? color : itemTextColor);
            item.setText(itemList.get(index));
            if (itemTextBold)
                item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
            lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    itemH);
            lp.gravity = Gravity.CENTER;
            item.setGravity(Gravity.CENTER);
            contentView.addView(item, lp);
            // Captures the loop index as a final copy for the click lambda.
            final int finalIndex = index;
            item.setOnClickListener(view -> {
                // Dismisses first, then notifies; if both callbacks are set, both fire for the
                // same tap.
                dismiss();
                if (callback != null)
                    callback.onItemClick(finalIndex);

                if (mCallbackResId != null) {
                    // Passes the row's displayed text converted to a String, not a resource id.
                    mCallbackResId.onItemClick(itemList.get(finalIndex).toString());
                }
            });
            if (index < itemList.size() - 1) {
                View line = new View(getContext());
                lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        lineH);
                line.setBackgroundResource(R.color.color_1acbd3d9);
                contentView.addView(line, lp);
            }
        }
        // The default text is written back into cancelTxt, so later rebuilds reuse it without
        // another lookup.
        if (cancelTxt == null) {
            cancelTxt = getContext().getString(R.string.Common_Cancel);
        }
        TextView cancel = findViewById(R.id.cancel);
        int min = itemTextSize <= 0 ? 14 : itemTextSize;
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, cancelTextSize > 0 ? cancelTextSize : min);
        cancel.setTextColor(cancelTextColor == 0 ? color : cancelTextColor);
        // The cancel view is reused across rebuilds, so both branches set the typeface explicitly;
        // rows are new TextViews each time and only need the bold case.
        if (cancelTextBold) {
            cancel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
        } else {
            cancel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
        }

        cancel.setText(cancelTxt);
    }

    /**
     * Any Throwable from showing the window is printed and swallowed, so callers never see a
     * failed show.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Throwable exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Receives the zero-based position of the tapped row in itemList.
     */
    public interface Callback {
        void onItemClick(int index);
    }

    /**
     * Receives the tapped row's text as a String.
     */
    public interface CallbackResId {
        void onItemClick(String id);
    }

}
