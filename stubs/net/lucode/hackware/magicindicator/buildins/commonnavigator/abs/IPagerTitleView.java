// Stands in for MagicIndicator's IPagerTitleView (net.lucode.hackware), written from the app's
// callers: a title of a CommonNavigator, told when its page is selected or left, and while the
// pager slides how far it has left (onLeave) or entered (onEnter) the selection, 0 to 1.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
