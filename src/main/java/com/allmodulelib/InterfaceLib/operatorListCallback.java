/*
 * Receives the operator list that AsynctaskOperatorList parsed, called only on success.
 */
package com.allmodulelib.InterfaceLib;

import com.allmodulelib.BeansLib.OperatorListGeSe;

import java.util.ArrayList;

public interface operatorListCallback {
    void run(ArrayList<OperatorListGeSe> listData);
}
