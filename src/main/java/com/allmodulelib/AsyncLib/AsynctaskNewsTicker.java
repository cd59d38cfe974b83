/*
 * Requests GNL through callHostService and copies STCODE and STMSG, as text, into the shared
 * ResponseString before calling back, so the callback can read that code again from there.
 */
package com.allmodulelib.AsyncLib;

import android.content.Context;

import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.InterfaceLib.callback;

import org.json.JSONObject;

/**
 * Fetches the news. STCODE and STMSG go into ResponseString; the callback gets the news text, or
 * "" when STCODE is not "0".
 */
public class AsynctaskNewsTicker {

    private final Context context;
    private final callback callback;

    public AsynctaskNewsTicker(Context context, callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void onPreExecute(String method) {
        BasePage.callHostService(context, BasePage.mrreq("GNL"), method, new BasePage.ReplyListener() {
            @Override
            public void onReply(JSONObject mrresp) {
                ResponseString.setStcode(mrresp.optString("STCODE"));
                ResponseString.setStmsg(mrresp.optString("STMSG"));
                // A failed call arrives as STCODE 1, so the callback then gets "". Missing keys
                // read as "" through optString rather than throwing.
                callback.run(ResponseString.getStcode().equals("0") ? ResponseString.getStmsg() : "");
            }
        });
    }
}
