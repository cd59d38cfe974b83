// Stand-in for the Fino card-reader SDK's transaction screen (a device, not rebuilt): instead of a
// card reader it forwards RequestData and HeaderData to the card switch stand-in named by the
// manifest's fino_switch_url setting and returns its answer as the SDK does: ClientResponse
// (encrypted) or ErrorDtls ("status|details"), and DeviceConnectionDtls when the switch can't be
// reached.
package com.finopaytech.finosdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class MainTransactionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String switchUrl;
        try {
            switchUrl = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("fino_switch_url");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        String body = "RequestData=" + Uri.encode(getIntent().getStringExtra("RequestData"))
                + "&HeaderData=" + Uri.encode(getIntent().getStringExtra("HeaderData"));
        AndroidNetworking.post(switchUrl)
                .setContentType("application/x-www-form-urlencoded")
                .addByteBody(body.getBytes(StandardCharsets.UTF_8))
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Intent result = new Intent();
                        try {
                            JSONObject answer = new JSONObject(response);
                            if (answer.has("ClientResponse")) {
                                result.putExtra("ClientResponse", answer.getString("ClientResponse"));
                            } else {
                                result.putExtra("ErrorDtls", answer.getString("ErrorDtls"));
                            }
                        } catch (JSONException e) {
                            result.putExtra("ErrorDtls", "Invalid switch response|" + e.getMessage());
                        }
                        finishWith(result);
                    }

                    @Override
                    public void onError(ANError error) {
                        // no error details from the switch: the device link itself failed
                        finishWith(new Intent().putExtra("DeviceConnectionDtls", "Switch not reachable|" + error.getErrorDetail()));
                    }
                });
    }

    private void finishWith(Intent result) {
        setResult(RESULT_OK, result);
        finish();
    }
}
