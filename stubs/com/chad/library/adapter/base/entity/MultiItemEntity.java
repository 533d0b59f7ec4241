// Stands in for BRVAH 2.x's MultiItemEntity (com.chad.library), written from the app's callers:
// an item that names its row type for BaseMultiItemQuickAdapter.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
