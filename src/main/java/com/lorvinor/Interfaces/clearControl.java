/*
 * Declares one callback, with no arguments and no result, for implementers to handle.
 */
package com.lorvinor.Interfaces;

public interface clearControl {
    void onClearControl();
}
