/*
 * Sends a GML request for the signed-in member through BasePage.callHostService. It turns each row
 * of the reply's STMSG array into a MemebrListGeSe, reading each field by the column names given
 * to the constructor. A non-zero STCODE shows STMSG as a toast. A missing column or any other
 * parse failure shows the common error toast. In both cases the callback is not called, so it runs
 * only with the complete list.
 */
package com.allmodulelib.AsyncLib;

import android.content.Context;

import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.MemebrListGeSe;
import com.allmodulelib.InterfaceLib.MemberListCallback;
import com.allmodulelib.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Fetches the members under the signed-in member, read by the given column names. */
public class AsynctaskMemberList {

    private final Context context;
    private final MemberListCallback callback;
    private final String[] columns;

    public AsynctaskMemberList(Context context, MemberListCallback callback, String firmName, String memberName, String mobileNo,
                               String commission, String balance, String memberId, String memberCode, String dmrBal) {
        this.context = context;
        this.callback = callback;
        // The order here fixes which column fills which field: columns[0] fills firmName and
        // columns[7] fills dmrBal, as read in the loop below.
        this.columns = new String[]{firmName, memberName, mobileNo, commission, balance, memberId, memberCode, dmrBal};
    }

    /**
     * Despite its name, this runs the whole request; method is the SOAP web method that receives
     * the GML request.
     */
    public void onPreExecute(String method) {
        BasePage.callHostService(context, BasePage.mrreq("GML"), method, new BasePage.ReplyListener() {
            @Override
            public void onReply(JSONObject mrresp) {
                try {
                    if (mrresp.getInt("STCODE") != 0) {
                        BasePage.toastValidationMessage(context, mrresp.getString("STMSG"), R.drawable.error);
                        return;
                    }
                    // On success STMSG holds an array rather than text; an empty array gives the
                    // callback an empty list.
                    JSONArray rows = mrresp.getJSONArray("STMSG");
                    ArrayList<MemebrListGeSe> list = new ArrayList<>();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        MemebrListGeSe member = new MemebrListGeSe();
                        member.firmName = row.getString(columns[0]);
                        member.memberName = row.getString(columns[1]);
                        member.mobileNo = row.getString(columns[2]);
                        member.commission = row.getString(columns[3]);
                        member.balance = row.getString(columns[4]);
                        member.memberId = row.getString(columns[5]);
                        member.memberCode = row.getString(columns[6]);
                        member.dmrBal = row.getString(columns[7]);
                        list.add(member);
                    }
                    callback.run(list);
                } catch (Exception e) {
                    BasePage.toastValidationMessage(context, context.getString(R.string.common_error), R.drawable.error);
                }
            }
        });
    }
}
