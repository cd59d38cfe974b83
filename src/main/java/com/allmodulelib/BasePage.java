/*
 * Gives the module's screens shared helpers: an icon toast, one progress dialog per screen,
 * connectivity and permission checks, and the request path to the host backend. A request is an
 * MRREQ XML string built by mrreq, escaped and wrapped in a SOAP 1.2 envelope by soapRequestdata.
 * callHostService posts it to the base URL that onCreate stores in CommonSettingGeSe, plus
 * Service.asmx. The JSON embedded in the reply is cut out and its MRRESP object passed to a
 * ReplyListener. Network and parse failures become STCODE 1 with the common error text, so
 * listeners see one shape for every outcome.
 */
package com.allmodulelib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

/**
 * Base of the module's screens: toasts, the progress dialog, the connectivity and permission
 * checks, and the SOAP call to the host backend whose base URL is the host_url setting.
 */
public class BasePage extends AppCompatActivity {

    /**
     * There is at most one dialog per screen, because showProgressDialog closes any earlier one
     * before showing a new one.
     */
    private ProgressDialog progressDialog;

    /** Receives the MRRESP object of a reply; a failed call arrives as STCODE 1 with its message. */
    public interface ReplyListener {
        void onReply(JSONObject mrresp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before making requests; until then the stored base
        // URL is "" and callHostService posts to Service.asmx with no host.
        CommonSettingGeSe.setURL(getString(R.string.host_url));
    }

    public static void toastValidationMessage(Context context, String message, int icon) {
        TextView view = new TextView(context);
        view.setText(message);
        view.setPadding(24, 16, 24, 16);
        view.setCompoundDrawablePadding(16);
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        view.setBackgroundColor(0xEEFFFFFF);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public void showProgressDialog(Context context) {
        closeProgressDialog();
        // The dialog is indeterminate and not cancelable, so only closeProgressDialog removes it.
        progressDialog = ProgressDialog.show(context, null, "Please wait...", true, false);
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static boolean isInternetConnected(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return true;
        }
        // A false result has already told the user, so callers just return.
        toastValidationMessage(context, "No internet connection", R.drawable.error);
        return false;
    }

    /** Wraps the request XML, escaped, in the SOAP 1.2 envelope of the given web method. */
    public static String soapRequestdata(String requestXml, String method) {
        // The ampersand is replaced first; replacing it later would turn the &lt; and similar
        // entities made by the other steps into &amp;lt;. Example: <A> becomes &lt;A&gt;, carried
        // as text inside sRequest.
        String escaped = requestXml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
                + "<" + method + " xmlns=\"http://tempuri.org/\"><sRequest>" + escaped + "</sRequest></" + method + ">"
                + "</soap12:Body></soap12:Envelope>";
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted; with no permissions passed, the result is
            // true.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The request of the given type for the signed-in member. */
    public static String mrreq(String reqType) {
        // Credentials come from ResponseString, so before login both are "" and the request
        // carries empty elements.
        return "<MRREQ><REQTYPE>" + reqType + "</REQTYPE><MOBILENO>" + ResponseString.getMobno()
                + "</MOBILENO><SMSPWD>" + ResponseString.getSmspwd() + "</SMSPWD></MRREQ>";
    }

    /**
     * Posts the request to the host backend and hands its MRRESP object to the listener, reading
     * the JSON from the first "{" to the last "}" of the reply as HomePage does.
     */
    public static void callHostService(final Context context, String requestXml, String method, final ReplyListener listener) {
        AndroidNetworking.post(CommonSettingGeSe.getURL() + "Service.asmx")
                .setContentType("application/soap+xml")
                .addByteBody(soapRequestdata(requestXml, method).getBytes())
                .setTag(method)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject mrresp;
                        try {
                            // Takes the text from the first { to the last }; for example,
                            // <R>{"MRRESP":{...}}</R> yields the JSON object. A reply without
                            // braces, or without MRRESP, throws here and becomes the failure
                            // object.
                            mrresp = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1))
                                    .getJSONObject("MRRESP");
                        } catch (Exception e) {
                            mrresp = failure(context);
                        }
                        listener.onReply(mrresp);
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network errors reach the listener as the same failure object, so there
                        // is no separate error callback.
                        listener.onReply(failure(context));
                    }
                });
    }

    /**
     * Builds the reply used for every failure: STCODE 1 and the common_error string as STMSG.
     */
    private static JSONObject failure(Context context) {
        try {
            return new JSONObject().put("STCODE", 1).put("STMSG", context.getString(R.string.common_error));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
