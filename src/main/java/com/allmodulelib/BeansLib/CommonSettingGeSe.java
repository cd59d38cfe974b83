package com.allmodulelib.BeansLib;

/** The host backend's base URL: the host_url setting, set by BasePage. */
public class CommonSettingGeSe {

    private static String URL = "";

    public static String getURL() {
        return URL;
    }

    public static void setURL(String url) {
        URL = url;
    }
}
