// Stands in for FlowLayout's TagFlowLayout (com.zhy.view.flowlayout), written from the app's
// callers: a FlowLayout of tags from a TagAdapter that the user selects by tapping. Both of the
// app's tag lists pick one tag, so one tag at a time is selected (a tap on it again clears it).
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;
    private final Set<Integer> selected = new HashSet<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTag(adapter, i);
        }
        for (int position : adapter.getPreselected()) {
            if (position >= 0 && position < getChildCount()) select(position, true);
        }
    }

    private <T> void addTag(TagAdapter<T> adapter, int position) {
        View view = adapter.getView(this, position, adapter.getItem(position));
        TagView tagView = new TagView(getContext());
        view.setDuplicateParentStateEnabled(true);
        if (view.getLayoutParams() != null) {
            tagView.setLayoutParams(generateLayoutParams(view.getLayoutParams()));
        } else {
            MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int margin = (int) (5 * getResources().getDisplayMetrics().density);
            params.setMargins(margin, margin, margin, margin);
            tagView.setLayoutParams(params);
        }
        view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tagView.addView(view);
        tagView.setOnClickListener(v -> {
            select(position, !selected.contains(position));
            if (onTagClickListener != null) onTagClickListener.onTagClick(view, position, this);
        });
        addView(tagView);
    }

    /**
     * At most one tag is ever selected, because selecting one first clears all the others. The
     * library's TagFlowLayout reads a max_select attribute whose default, -1, lets any number of
     * tags be selected at once. This stub always acts as if that limit were 1.
     */
    private void select(int position, boolean select) {
        if (select) {
            for (Integer other : new HashSet<>(selected)) {
                if (other != position) select(other, false);
            }
            selected.add(position);
        } else {
            selected.remove(position);
        }
        TagView tagView = (TagView) getChildAt(position);
        tagView.setChecked(select);
        if (select) adapter.onSelected(position, tagView.getChildAt(0));
        else adapter.unSelected(position, tagView.getChildAt(0));
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /** Positions of the selected tags. */
    public Set<Integer> getSelectedList() {
        return new HashSet<>(selected);
    }

    /** Holds one tag view; its checked (and selected) state shows through the tag's own state. */
    private static class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean checked) {
            if (this.checked == checked) return;
            this.checked = checked;
            setSelected(checked);
            refreshDrawableState();
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        public int[] onCreateDrawableState(int extraSpace) {
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            if (checked) mergeDrawableStates(state, CHECKED_STATE);
            return state;
        }
    }
}
