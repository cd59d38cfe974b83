/*
 * Sends a GSL request and maps each row of the STMSG array to an OperatorListGeSe, reading by the
 * column names given to the constructor. With saveInTable set, it first empties the operator table
 * and then inserts each row keyed by those same names, so they must match the table's columns in
 * DatabaseHelper. A non-zero STCODE shows STMSG as a toast, and any exception shows the common
 * error toast. In either case the callback is not called.
 */
package com.allmodulelib.AsyncLib;

import android.content.ContentValues;
import android.content.Context;

import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.OperatorListGeSe;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.allmodulelib.InterfaceLib.operatorListCallback;
import com.allmodulelib.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Fetches the operator (service) list, read by the given column names, and stores it. */
public class AsynctaskOperatorList {

    private final Context context;
    private final operatorListCallback callback;
    private final String[] columns;
    private final boolean saveInTable;

    public AsynctaskOperatorList(Context context, operatorListCallback callback, String serviceId, String serviceName,
                                 String smsCode, String serviceType, String serviceMode, String operatorId, boolean saveInTable) {
        this.context = context;
        this.callback = callback;
        // The order fixes the mapping: columns[0] fills serviceId, on through columns[5] for
        // operatorId. The same names become the ContentValues keys when rows are saved.
        this.columns = new String[]{serviceId, serviceName, smsCode, serviceType, serviceMode, operatorId};
        this.saveInTable = saveInTable;
    }

    public void onPreExecute(String method) {
        BasePage.callHostService(context, BasePage.mrreq("GSL"), method, new BasePage.ReplyListener() {
            @Override
            public void onReply(JSONObject mrresp) {
                try {
                    if (mrresp.getInt("STCODE") != 0) {
                        BasePage.toastValidationMessage(context, mrresp.getString("STMSG"), R.drawable.error);
                        return;
                    }
                    JSONArray rows = mrresp.getJSONArray("STMSG");
                    DatabaseHelper db = new DatabaseHelper(context);
                    if (saveInTable) {
                        // The delete runs before any row is read, so an exception partway through
                        // the loop leaves the table holding only the rows inserted so far.
                        db.deleteData(DatabaseHelper.sqtable_OperatorList);
                    }
                    ArrayList<OperatorListGeSe> list = new ArrayList<>();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        OperatorListGeSe operator = new OperatorListGeSe();
                        operator.serviceId = row.getString(columns[0]);
                        operator.serviceName = row.getString(columns[1]);
                        operator.smsCode = row.getString(columns[2]);
                        operator.serviceType = row.getString(columns[3]);
                        operator.serviceMode = row.getString(columns[4]);
                        operator.operatorId = row.getString(columns[5]);
                        list.add(operator);
                        if (saveInTable) {
                            ContentValues values = new ContentValues();
                            for (String column : columns) {
                                // Each name is both the JSON key and the table column; for
                                // example, if the caller passes SERVICEID, the row's SERVICEID
                                // value is stored in column SERVICEID.
                                values.put(column, row.getString(column));
                            }
                            db.insertData(DatabaseHelper.sqtable_OperatorList, values);
                        }
                    }
                    callback.run(list);
                } catch (Exception e) {
                    BasePage.toastValidationMessage(context, context.getString(R.string.common_error), R.drawable.error);
                }
            }
        });
    }
}
