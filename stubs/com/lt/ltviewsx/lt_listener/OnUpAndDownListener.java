// Stands in for LtViews' OnUpAndDownListener (com.lt.ltviewsx), written from the app's callers:
// LTRecyclerView calls down() on a pull-down refresh and up() when the list reaches its end.
package com.lt.ltviewsx.lt_listener;

public interface OnUpAndDownListener {
    void up();

    void down();
}
