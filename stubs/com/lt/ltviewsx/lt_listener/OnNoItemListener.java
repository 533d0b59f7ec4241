// Stands in for LtViews' OnNoItemListener (com.lt.ltviewsx), written from the app's callers:
// LtAdapter calls noItem() when it turns empty and haveItem() when it gets items again.
package com.lt.ltviewsx.lt_listener;

public interface OnNoItemListener {
    void noItem();

    default void haveItem() {
    }
}
