/*
 * Lets a screen act once a result is ready; lastRechargeStatus calls it after storing the status.
 */
package com.allmodulelib.InterfaceLib;

public interface DialogClickListener {
    void onFinishEditDialog();
}
