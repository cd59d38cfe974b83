/*
 * Receives one string: the news text from AsynctaskNewsTicker, or "".
 */
package com.allmodulelib.InterfaceLib;

public interface callback {
    void run(String value);
}
