// Stands in for LtViews' ViewFind (com.lt.ltviewsx), written from the app's callers: the row view
// of a BaseLtViewHolder as a LayoutContainer, so Kotlin synthetics and findViewById reach its views.
package com.lt.ltviewsx.lt_recyclerview;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import kotlinx.android.extensions.LayoutContainer;

public class ViewFind implements LayoutContainer {
    private final View view;

    public ViewFind(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    @NonNull
    @Override
    public View getContainerView() {
        return view;
    }

    public Context getContext() {
        return view.getContext();
    }

    public <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }
}
