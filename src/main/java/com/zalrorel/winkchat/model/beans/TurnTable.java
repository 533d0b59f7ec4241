/*
 * Game table state for a room: stake, capacity, creator, players, winners and a state code, plus
 * the at and remain timing fields. It is Parcelable, but emoticons and lastGetRemainTime are not
 * parcelled. getAt and getRemain scale the stored values by 1000. getTimeRemain builds a countdown
 * either from at plus a duration based on the player count, or from remain reduced by local
 * elapsed time.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import java.util.ArrayList;

public class TurnTable implements Parcelable {

    public int room_id;
    public int ante;
    public int max_count;
    public JoinPlayer creater;
    public ArrayList<JoinPlayer> players;
    public ArrayList<String> winers;
    public ArrayList<Integer> emoticons;
    public int state;
    /**
     * Stored raw; getAt returns it multiplied by 1000.
     */
    private long at;
    private long remain;
    public long game_id;

    /**
     * The elapsedRealtime of the first getTimeRemain call with a non-zero remain; 0 means that
     * call has not happened yet. It is not parcelled, so an unparcelled copy starts its countdown
     * from remain again.
     */
    private long lastGetRemainTime = 0;

    public TurnTable() {
    }

    /**
     * Reads in the same order writeToParcel writes. emoticons is not part of the parcel and comes
     * back null.
     */
    protected TurnTable(Parcel in) {
        room_id = in.readInt();
        ante = in.readInt();
        max_count = in.readInt();
        creater = in.readParcelable(JoinPlayer.class.getClassLoader());
        players = in.createTypedArrayList(JoinPlayer.CREATOR);
        winers = in.createStringArrayList();
        state = in.readInt();
        at = in.readLong();
        remain = in.readLong();
        game_id = in.readLong();
    }

    public static final Creator<TurnTable> CREATOR = new Creator<TurnTable>() {
        @Override
        public TurnTable createFromParcel(Parcel in) {
            return new TurnTable(in);
        }

        @Override
        public TurnTable[] newArray(int size) {
            return new TurnTable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(room_id);
        dest.writeInt(ante);
        dest.writeInt(max_count);
        dest.writeParcelable(creater, flags);
        dest.writeTypedList(players);
        dest.writeStringList(winers);
        dest.writeInt(state);
        dest.writeLong(at);
        dest.writeLong(remain);
        dest.writeLong(game_id);
    }

    public long getAt() {
        return at * 1000;
    }

    public void setAt(long at) {
        this.at = at;
    }

    public void setRemain(long remain) {
        this.remain = remain;
    }

    public long getRemain() {
        return remain * 1000;
    }

    public long getTimeRemain() {
        // Only state 3 has a countdown; every other state returns Long.MAX_VALUE.
        if (state != 3) {
            return Long.MAX_VALUE;
        }
        if (remain == 0) {
            // With no remain value, the countdown is at plus getNeedAllTime() minus the current
            // elapsedRealtime.
            return at + getNeedAllTime() - SystemClock.elapsedRealtime();
        } else if (lastGetRemainTime == 0) {
            // 首次读取时记下本地时间，之后按本地流逝时间递减
            lastGetRemainTime = SystemClock.elapsedRealtime();
            return remain * 1000;
        } else {
            // Subtracts the time elapsed since the first read. For example, remain 10 and 3000 ms
            // elapsed gives 10000 - 3000 = 7000 ms. The result goes negative after the time runs
            // out.
            return (remain * 1000 - SystemClock.elapsedRealtime() + lastGetRemainTime);
        }
    }

    public long getPastTime() {
        // Full duration minus the time remaining. Outside state 3 the result is a large negative
        // number, since getTimeRemain returns Long.MAX_VALUE.
        return getNeedAllTime() - getTimeRemain();
    }

    public long getNeedAllTime() {
        // 4000 ms for each player after the first, plus a fixed 6150 ms. For example, 3 players
        // give 2*4000 + 2150 + 4000 = 14150 ms, and 1 player gives 6150 ms. players must not be
        // null.
        return (players.size() - 1) * 4000L + 2150L + 4000L;
    }
}
