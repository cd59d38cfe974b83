package com.allmodulelib;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** Builds the home grid: the functions this program can open. */
public class LoginLib {

    /**
     * Each function's name and whether it opens a page by that name (onPageControl) rather than
     * by its grid position (selectCall).
     */
    public static LinkedHashMap<String, Boolean> pageMap;

    public static void setHashMap() {
        pageMap = new LinkedHashMap<>();
        pageMap.put("NP Services", false);
        pageMap.put("Live FASTag", true);
    }

    public static void setFunctions() {
        Constants.finalArray = new ArrayList<>(pageMap.keySet());
    }
}
