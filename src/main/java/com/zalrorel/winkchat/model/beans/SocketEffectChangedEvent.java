/*
 * Event holding an effect map bean and an effect int array.
 */
package com.zalrorel.winkchat.model.beans;

public class SocketEffectChangedEvent {
    public EffectBean effect_map;
    public int[] effect;
}
