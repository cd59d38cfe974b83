/*
 * Receives the member list that AsynctaskMemberList parsed, called only on success.
 */
package com.allmodulelib.InterfaceLib;

import com.allmodulelib.BeansLib.MemebrListGeSe;

import java.util.ArrayList;

public interface MemberListCallback {
    void run(ArrayList<MemebrListGeSe> listData);
}
