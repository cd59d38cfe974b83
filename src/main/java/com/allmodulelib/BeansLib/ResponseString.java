/*
 * Holds the session in static fields, so every screen and request in the process reads the same
 * values until they are set again or clear() runs. Login fills mobno, smspwd, firm, balance,
 * member type and level, and mrreq puts mobno and smspwd into each request. stcode and stmsg are
 * overwritten by both the news reply and the last-recharge reply, so they hold only the latest of
 * those. A reader must take them before another such reply arrives.
 */
package com.allmodulelib.BeansLib;

/** The signed-in session, shared by every screen. Each value is "" until it is set. */
public class ResponseString {

    private static String firm = "";
    private static String bal = "";
    private static String memberType = "";
    private static String RTLevel = "";
    /**
     * Kept as text: the last reply's code, which the news path compares with "0".
     */
    private static String stcode = "";
    private static String stmsg = "";
    /**
     * Set at login from the Firebase instance token.
     */
    private static String notifyKey = "";
    private static String mobno = "";
    /**
     * Sent in every request that mrreq builds.
     */
    private static String smspwd = "";
    private static String lattitude = "";
    private static String longitude = "";
    private static String accurncy = "";

    public static String getFirm() {
        return firm;
    }

    public static void setFirm(String firm) {
        ResponseString.firm = firm;
    }

    public static String getBal() {
        return bal;
    }

    public static void setBal(String bal) {
        ResponseString.bal = bal;
    }

    public static String getMemberType() {
        return memberType;
    }

    public static void setMemberType(String memberType) {
        ResponseString.memberType = memberType;
    }

    public static String getRTLevel() {
        return RTLevel;
    }

    public static void setRTLevel(String RTLevel) {
        ResponseString.RTLevel = RTLevel;
    }

    public static String getStcode() {
        return stcode;
    }

    public static void setStcode(String stcode) {
        ResponseString.stcode = stcode;
    }

    public static String getStmsg() {
        return stmsg;
    }

    public static void setStmsg(String stmsg) {
        ResponseString.stmsg = stmsg;
    }

    public static String getNotifyKey() {
        return notifyKey;
    }

    public static void setNotifyKey(String notifyKey) {
        ResponseString.notifyKey = notifyKey;
    }

    public static String getMobno() {
        return mobno;
    }

    public static void setMobno(String mobno) {
        ResponseString.mobno = mobno;
    }

    public static String getSmspwd() {
        return smspwd;
    }

    public static void setSmspwd(String smspwd) {
        ResponseString.smspwd = smspwd;
    }

    public static String getLattitude() {
        return lattitude;
    }

    public static void setLattitude(String lattitude) {
        ResponseString.lattitude = lattitude;
    }

    public static String getLongitude() {
        return longitude;
    }

    public static void setLongitude(String longitude) {
        ResponseString.longitude = longitude;
    }

    public static String getAccurncy() {
        return accurncy;
    }

    public static void setAccurncy(String accurncy) {
        ResponseString.accurncy = accurncy;
    }

    /** Signing out: every value back to "". */
    public static void clear() {
        firm = "";
        bal = "";
        memberType = "";
        RTLevel = "";
        stcode = "";
        stmsg = "";
        notifyKey = "";
        mobno = "";
        smspwd = "";
        lattitude = "";
        longitude = "";
        accurncy = "";
    }
}
