package com.nornenix.BeansLib;

/** The NP module's state, handed over by the host app when it opens NPHomePage. */
public class ResponseString {
    /** The action bar colour of the NP screens, e.g. "#20347a". */
    public static String npcolour = "#20347a";
    /** The NP API's base URL; the asmx name is added to it. */
    public static String npurl = "";
    public static String sessionkey = "";
    public static String accesskey = "";
    public static String latitude = "";
    public static String longitude = "";
    public static String geoaccuracy = "";

    public static String getNpcolour() {
        return npcolour;
    }
}
