/*
 * Holds one member row as plain strings, filled by AsynctaskMemberList from the reply's named
 * columns.
 */
package com.allmodulelib.BeansLib;

/** One member of GetMemberList. */
public class MemebrListGeSe {
    public String firmName;
    public String memberName;
    public String mobileNo;
    public String commission;
    public String balance;
    public String memberId;
    public String memberCode;
    public String dmrBal;
}
