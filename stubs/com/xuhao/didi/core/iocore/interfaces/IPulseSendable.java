/*
 * Stands in for OkSocket's IPulseSendable (not served): the heartbeat package (PluseData) that the
 * pulse manager sends at each beat.
 */
package com.xuhao.didi.core.iocore.interfaces;

public interface IPulseSendable extends ISendable {
}
