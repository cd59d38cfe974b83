/*
 * Base activity for the NP screens. It shows toasts with an icon, keeps one progress dialog, and
 * sends each NP API call as a SOAP 1.2 post. CommonWebservice reads the session key, access key
 * and location from the static fields of ResponseString, so these must be set before any call.
 * NPHomePage sets them from its extras, and the set methods here write the location fields. A call
 * first closes any progress dialog already open. The reply path and the error path both close the
 * dialog again, before the callback or the error toast runs.
 */
package com.nornenix

import android.app.ProgressDialog
import android.content.Context
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.nornenix.BeansLib.ResponseString
import com.nornenix.interface_.WebCallback
import org.json.JSONObject

/** Base of the NP screens: toasts, progress, and the calls to the NP API. */
open class MainActivity : AppCompatActivity() {

    /**
     * Only the newest call's dialog is held. closeProgressDialog dismisses it and clears the
     * field, so a reply to any call closes whichever dialog is on screen.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * The toast's view is a plain TextView with the icon on its left. AppFlow.toast() reads the
     * message back by casting the view to TextView.
     */
    fun toastValidationMessagenew(context: Context, message: String, icon: Int) {
        val view = TextView(context)
        view.text = message
        view.setPadding(24, 16, 24, 16)
        view.compoundDrawablePadding = 16
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        // 0xEEFFFFFF is white at alpha 0xEE (238 of 255). The literal is a Long in Kotlin, so
        // toInt() is needed.
        view.setBackgroundColor(0xEEFFFFFF.toInt())
        val toast = Toast(context)
        toast.view = view
        toast.duration = Toast.LENGTH_LONG
        toast.show()
    }

    /**
     * Posts the WAREQ request, with the session key, access key and location added, to the NP base
     * URL + asmx under the method name, and hands the reply's JSON to the callback.
     */
    fun CommonWebservice(xml: String, method: String, asmx: String, context: Context, callback: WebCallback) {
        closeProgressDialog()
        progressDialog = ProgressDialog.show(context, null, "Please wait...", true, false)
        // The extra fields go just before the closing tag, so the request must contain the literal
        // </WAREQ>. Without it nothing is added. For example, <WAREQ><X>1</X></WAREQ> becomes
        // <WAREQ><X>1</X><SESSIONID>…</SESSIONID>…<ACC>…</ACC></WAREQ>.
        val request = xml.replace("</WAREQ>", "<SESSIONID>${ResponseString.sessionkey}</SESSIONID>" +
                "<ACCESSKEY>${ResponseString.accesskey}</ACCESSKEY><LAT>${ResponseString.latitude}</LAT>" +
                "<LONG>${ResponseString.longitude}</LONG><ACC>${ResponseString.geoaccuracy}</ACC></WAREQ>")
        // The whole request is escaped so that it travels as the text value of sRequest, not as
        // nested XML. & must be replaced first; otherwise the &lt; made next would become
        // &amp;lt;. For example, <A>x&y</A> becomes &lt;A&gt;x&amp;y&lt;/A&gt;.
        val escaped = request.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;")
        // The method name is used as both the opening and the closing element name inside the SOAP
        // 1.2 body.
        val envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>" +
                "<$method xmlns=\"http://tempuri.org/\"><sRequest>$escaped</sRequest></$method>" +
                "</soap12:Body></soap12:Envelope>"
        // The URL is the stored base with asmx appended and no separator added, so npurl must end
        // where the asmx name begins. The method name is also the request's tag.
        AndroidNetworking.post(ResponseString.npurl + asmx)
                .setContentType("application/soap+xml")
                .addByteBody(envelope.toByteArray())
                .setTag(method)
                .setPriority(Priority.HIGH)
                .build()
                .getAsString(object : StringRequestListener {
                    override fun onResponse(response: String) {
                        closeProgressDialog()
                        val json: JSONObject
                        try {
                            // The JSON is cut from the first { to the last }, so any text around
                            // it, such as the SOAP envelope, is dropped. A reply with no braces
                            // gives substring(-1, 0), which throws. That case and malformed JSON
                            // both end in the error toast.
                            json = JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1))
                        } catch (e: Exception) {
                            toastValidationMessagenew(context, getString(R.string.nperror_occured), R.drawable.nperror)
                            return
                        }
                        // The callback runs only with parsed JSON. Both failure paths return
                        // without it, so the caller gets no signal besides the toast.
                        callback.WebCallback(json)
                    }

                    override fun onError(anError: ANError) {
                        closeProgressDialog()
                        toastValidationMessagenew(context, getString(R.string.nperror_occured), R.drawable.nperror)
                    }
                })
    }

    /**
     * This works whether or not a dialog exists. It dismisses only a dialog that is showing, and
     * it always clears the field.
     */
    fun closeProgressDialog() {
        if (progressDialog?.isShowing == true) {
            progressDialog!!.dismiss()
        }
        progressDialog = null
    }

    /**
     * These setters write the shared location fields. The next CommonWebservice call adds them as
     * LAT, LONG and ACC.
     */
    fun setLatitude(latitude: String) {
        ResponseString.latitude = latitude
    }

    fun setLongitude(longitude: String) {
        ResponseString.longitude = longitude
    }

    fun setGeoaccuracy(accuracy: String) {
        ResponseString.geoaccuracy = accuracy
    }
}
