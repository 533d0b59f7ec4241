package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * One page of the wheel history (RoomPrizeDrawActivity), in the answer's envelope; list is its
 * result, null when the answer carries none.
 */
public class WheelHistoryBean extends NetBean<List<RoomPrizeDrawHistory>> {
    public List<RoomPrizeDrawHistory> getList() {
        return result;
    }
}
