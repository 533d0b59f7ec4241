// Stands in for LtViews' OnRvItemClickListener (com.lt.ltviewsx), written from the app's callers:
// a click on a list row or banner page, with the data position.
package com.lt.ltviewsx.lt_listener;

import android.view.View;

public interface OnRvItemClickListener {
    void onItemClick(View itemView, int position);
}
