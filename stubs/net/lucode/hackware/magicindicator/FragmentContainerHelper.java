// Stands in for MagicIndicator's FragmentContainerHelper (net.lucode.hackware), written from the
// app's callers: position data for a title index, made up past either end of the list.
package net.lucode.hackware.magicindicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public final class FragmentContainerHelper {
    private FragmentContainerHelper() {
    }

    /**
     * The data of index; an index before the first (after the last) title gets the first (last)
     * title's data moved left (right) by its width for each missing step.
     */
    public static PositionData getImitativePositionData(List<PositionData> positionDataList, int index) {
        if (index >= 0 && index <= positionDataList.size() - 1) {
            return positionDataList.get(index);
        }
        PositionData result = new PositionData();
        PositionData reference;
        int offset;
        if (index < 0) {
            reference = positionDataList.get(0);
            offset = index * reference.width();
        } else {
            reference = positionDataList.get(positionDataList.size() - 1);
            offset = (index - positionDataList.size() + 1) * reference.width();
        }
        result.mLeft = reference.mLeft + offset;
        result.mTop = reference.mTop;
        result.mRight = reference.mRight + offset;
        result.mBottom = reference.mBottom;
        result.mContentLeft = reference.mContentLeft + offset;
        result.mContentTop = reference.mContentTop;
        result.mContentRight = reference.mContentRight + offset;
        result.mContentBottom = reference.mContentBottom;
        return result;
    }
}
