/*
 * Gives the host app's screens their backend jobs; each is a request through callHostService that
 * acts only when its reply arrives. News and balance results are stored in shared state (newsInfo
 * and ResponseString) and announced by the package-limited home_bal_update broadcast, marked
 * isNews or isBal. The state list replaces the state table. The recharge status is stored in
 * ResponseString and reported by calling the screen as a DialogClickListener. logout clears the
 * session and restarts at login.
 */
package com.lorvinor.dashboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.allmodulelib.AsyncLib.AsynctaskNewsTicker;
import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.InterfaceLib.DialogClickListener;
import com.allmodulelib.InterfaceLib.callback;
import com.lorvinor.LoginActivity;
import com.lorvinor.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** The host app's screens: news, update check, state list, balance, recharge status, sign-out. */
public class BaseActivity extends BasePage {

    /**
     * Shared by every screen: NewsTickerActivity shows the last text stored here, which is ""
     * before any news arrives.
     */
    public static String newsInfo = "";
    /** Set at login: the home screen loads its lists once, then clears the flag of its branch. */
    public static boolean required;
    public static boolean required1;
    /** The navigation drawer; these screens have none. */
    protected DrawerLayout fullLayout;

    /** Fetches the news into newsInfo and hands it to the home screen ("isNews"). */
    public void NewsWebServiceCall(final Context context) {
        new AsynctaskNewsTicker(context, new callback() {
            @Override
            public void run(String news) {
                // AsynctaskNewsTicker has just written STCODE into ResponseString, so this checks
                // that same reply; on failure neither newsInfo nor the broadcast changes.
                if (ResponseString.getStcode().equals("0")) {
                    newsInfo = news;
                    context.sendBroadcast(homeUpdate(context).putExtra("isNews", true).putExtra("news", news));
                }
            }
        }).onPreExecute("GetNewsList");
    }

    /** Tells of a newer version of the app than the given one. */
    public void checkUpdates(final Context context, final int versionCode) {
        callHostService(context, mrreq("GAV"), "GetAppVersion", new ReplyListener() {
            @Override
            public void onReply(JSONObject mrresp) {
                // Example: with an installed versionCode of 5, a VERSION of 6 shows the dialog. An
                // equal or older VERSION, a missing one (read as 0) or any failure shows nothing.
                if (mrresp.optInt("STCODE", 1) == 0 && mrresp.optInt("VERSION") > versionCode) {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.app_name)
                            .setMessage(mrresp.optString("STMSG"))
                            .setPositiveButton("OK", null)
                            .show();
                }
            }
        });
    }

    /** Fetches the states into the state table. */
    public void GetStateList(final Context context) {
        callHostService(context, mrreq("GSTL"), "GetStateList", new ReplyListener() {
            @Override
            public void onReply(JSONObject mrresp) {
                JSONArray states = mrresp.optJSONArray("STMSG");
                // Returning before the delete keeps the old states when the call fails or STMSG is
                // not an array.
                if (mrresp.optInt("STCODE", 1) != 0 || states == null) {
                    return;
                }
                DatabaseHelper db = new DatabaseHelper(context);
                db.deleteData(DatabaseHelper.sqtable_StateList);
                for (int i = 0; i < states.length(); i++) {
                    ContentValues values = new ContentValues();
                    // optJSONObject gives null for an item that is not an object, so each item of
                    // STMSG must be an object here.
                    values.put("STATEID", states.optJSONObject(i).optString("STATEID"));
                    values.put("STATENAME", states.optJSONObject(i).optString("STATENAME"));
                    db.insertData(DatabaseHelper.sqtable_StateList, values);
                }
            }
        });
    }

    public void registerBroadCast(Context context, BroadcastReceiver receiver, String action) {
        // From Android 13 the flag can be passed; RECEIVER_NOT_EXPORTED keeps other apps from
        // sending to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
    }

    public void unregisterBroadCast(Context context, BroadcastReceiver receiver) {
        // Must pair with an earlier registration of the same receiver, since unregisterReceiver
        // throws otherwise.
        context.unregisterReceiver(receiver);
    }

    /** Turns on the broadcast receivers that the manifest declares. */
    public void enabledReceiver(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ActivityInfo[] receivers = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            // The null check covers an app that declares no receivers, where receivers is null.
            for (int i = 0; receivers != null && i < receivers.length; i++) {
                pm.setComponentEnabledSetting(new ComponentName(context, receivers[i].name),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Clears the session and returns to the login screen. */
    public void logout(Context context) {
        ResponseString.clear();
        // NEW_TASK together with CLEAR_TASK drops every activity of the task, so back cannot
        // return to a signed-in screen.
        context.startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        ((Activity) context).finish();
    }

    /** Fetches the last recharge's status into ResponseString and hands it to the screen's dialog. */
    public void lastRechargeStatus(final Context context) {
        // This dialog belongs to the object the method is called on, and the reply closes that
        // same one.
        showProgressDialog(context);
        callHostService(context, mrreq("LRS"), "GetLastRechargeStatus", new ReplyListener() {
            @Override
            public void onReply(JSONObject mrresp) {
                closeProgressDialog();
                // The status travels through ResponseString, not as an argument, so the context
                // must be a DialogClickListener that reads STCODE and STMSG there when
                // onFinishEditDialog runs.
                ResponseString.setStcode(mrresp.optString("STCODE"));
                ResponseString.setStmsg(mrresp.optString("STMSG"));
                ((DialogClickListener) context).onFinishEditDialog();
            }
        });
    }

    /** Re-reads the balance and hands it to the home screen ("isBal"). */
    public void updateHomeUI(final Context context) {
        callHostService(context, mrreq("GB"), "GetBalance", new ReplyListener() {
            @Override
            public void onReply(JSONObject mrresp) {
                if (mrresp.optInt("STCODE", 1) == 0) {
                    // The new balance goes into the session before the broadcast, so a receiver of
                    // isBal can read it from ResponseString.
                    ResponseString.setBal(mrresp.optString("BALANCE"));
                    context.sendBroadcast(homeUpdate(context).putExtra("isBal", true));
                }
            }
        });
    }

    private static Intent homeUpdate(Context context) {
        // setPackage keeps the broadcast inside this app, so only its own receivers get it.
        return new Intent("home_bal_update").setPackage(context.getPackageName());
    }
}
