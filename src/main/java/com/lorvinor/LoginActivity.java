/*
 * Reads the mobile number and password from the login form, checks that both are filled and that a
 * network is up, then sends a LOGIN request through callHostService with a progress dialog
 * showing. On STCODE 0 it stores the credentials and account fields in ResponseString and sets
 * both BaseActivity load flags, so the home screen fetches its lists. It then opens HomePage and
 * finishes itself. Any other code, including the failure object, shows STMSG.
 */
package com.lorvinor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.ResponseString;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvinor.dashboard.BaseActivity;
import com.lorvinor.dashboard.HomePage;

import org.json.JSONObject;

/** The start: logs in at the host backend, fills the session and opens the home screen. */
public class LoginActivity extends BasePage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mobile number is trimmed; the password is sent exactly as typed.
                login(((EditText) findViewById(R.id.et_mobile)).getText().toString().trim(),
                        ((EditText) findViewById(R.id.et_password)).getText().toString());
            }
        });
    }

    private void login(final String mobile, final String password) {
        if (mobile.isEmpty() || password.isEmpty()) {
            toastValidationMessage(this, "Please enter mobile number and password", R.drawable.error);
            return;
        }
        if (!isInternetConnected(this)) {
            return;
        }
        showProgressDialog(this);
        // mrreq cannot serve here, since it reads the session, whose credentials are still "" at
        // this point. The values are escaped once, later, by soapRequestdata.
        callHostService(this, "<MRREQ><REQTYPE>LOGIN</REQTYPE><MOBILENO>" + mobile + "</MOBILENO><SMSPWD>" + password
                + "</SMSPWD></MRREQ>", "Login", new ReplyListener() {
            @Override
            public void onReply(JSONObject mrresp) {
                closeProgressDialog();
                // Defaulting to 1 treats a reply without STCODE as a failure.
                if (mrresp.optInt("STCODE", 1) != 0) {
                    toastValidationMessage(LoginActivity.this, mrresp.optString("STMSG"), R.drawable.error);
                    return;
                }
                ResponseString.setMobno(mobile);
                ResponseString.setSmspwd(password);
                ResponseString.setFirm(mrresp.optString("FIRMNAME"));
                ResponseString.setBal(mrresp.optString("BALANCE"));
                ResponseString.setMemberType(mrresp.optString("MEMBERTYPE"));
                ResponseString.setRTLevel(mrresp.optString("RTLEVEL"));
                ResponseString.setNotifyKey(FirebaseInstanceId.getInstance().getToken());
                BaseActivity.required = true;
                BaseActivity.required1 = true;
                startActivity(new Intent(LoginActivity.this, HomePage.class));
                // Finishing removes the login screen from the back stack.
                finish();
            }
        });
    }
}
