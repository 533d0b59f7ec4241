/*
 * Wraps a list of WheelWinner entries in one object; the list stays null until it is set.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.ArrayList;

public class WheelWinners {

    public ArrayList<WheelWinner> winners;
}
