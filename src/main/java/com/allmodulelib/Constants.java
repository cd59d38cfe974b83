package com.allmodulelib;

import java.util.ArrayList;

public class Constants {
    public static int membertype;
    public static int rtlevel;
    /** The home grid's entries, in order; built by LoginLib. */
    public static ArrayList<String> finalArray;
}
