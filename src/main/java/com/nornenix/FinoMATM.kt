/*
 * Runs a card transaction of type Cash Withdrawal or Balance Enquiry in three steps. A confirmed
 * FNMT request to the app's web service returns keys and IDs. Those are encrypted into a header
 * and request that launch the SDK's MainTransactionActivity, and its result is posted back as an
 * FNMTU update whose reply is shown to the user. Control runs onClick, then CONFIRM,
 * getparameters, callSDKActivity, onActivityResult and settrndetails, each joined by an
 * asynchronous callback or activity result. All steps share the activity's fields, so values set
 * early, such as amt and strTransType, must still hold when the update is sent.
 */
package com.nornenix

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.finopaytech.finosdk.activity.MainTransactionActivity
import com.finopaytech.finosdk.encryption.AES_BC
import com.finopaytech.finosdk.helpers.Utils
import com.nornenix.BeansLib.ResponseString
import com.nornenix.interface_.WebCallback

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity listens for its own Proceed button, so onClick here is the single entry point that
 * starts a transaction.
 */
class FinoMATM : MainActivity(), View.OnClickListener {

    private var rgTransactionType: RadioGroup? = null
    private var rbCashWithdrawal: RadioButton? = null
    private var rbBalanceEnquiry: RadioButton? = null
    private var btnProceed: Button? = null
    private var etAmount: EditText? = null
    private var builder: AlertDialog.Builder? = null
    /**
     * Copied from the amount box at click time and reused unchanged in the FNMT body, the SDK
     * request's Amount and the FNMTU body. For a balance enquiry it is "0", because the radio
     * listener writes that text into the box.
     */
    private var amt: String? = null
    /**
     * Sent as the CM element of both web service bodies. It starts empty, and only its setter
     * changes it in this class.
     */
    private var cumobno: String? = ""
    /**
     * Used both as the wording of the confirmation question and as the TRNTYPE element. It
     * defaults to "Cash Withdrawal" until the radio listener changes it.
     */
    private var strTransType = "Cash Withdrawal"
    /**
     * Becomes SERVICEID in the SDK request. It stays empty until a radio button is picked or
     * onClick maps the checked button to "171" or "172".
     */
    private var serviceID: String? = ""
    /**
     * These seven values are empty until getparameters copies them from a successful FNMT reply.
     * The names cross over: crid takes CLID and goes out as the header's ClientId, while clientid
     * takes CRID and goes out as ClientRefID and REFNO.
     */
    private var clientid: String? = null
    private var acesskey: String? = null
    private var merchantid: String? = null
    private var crid: String? = null
    private var hekey: String? = null
    private var rekey: String? = null
    private var cburl: String? = null
    /**
     * Holds the last encrypted request. When encryption throws, getEncryptedRequest returns
     * whatever this held before.
     */
    private var strRequestData: String = ""
    /**
     * The plain JSON request, stored while the SDK request is built and later echoed as REQPARA in
     * every FNMTU update.
     */
    private var requestpara : String? = ""

    /**
     * Plain accessors that run no checks and touch no views. Values set through setAmt or
     * setServiceID are overwritten by onClick before they are used, whenever a transaction type is
     * checked.
     */
    fun getRgTransactionType(): RadioGroup? {
        return rgTransactionType
    }

    fun setRgTransactionType(rgTransactionType: RadioGroup?) {
        this.rgTransactionType = rgTransactionType
    }

    fun getRbCashWithdrawal(): RadioButton? {
        return rbCashWithdrawal
    }

    fun setRbCashWithdrawal(rbCashWithdrawal: RadioButton?) {
        this.rbCashWithdrawal = rbCashWithdrawal
    }

    fun getRbBalanceEnquiry(): RadioButton? {
        return rbBalanceEnquiry
    }

    fun setRbBalanceEnquiry(rbBalanceEnquiry: RadioButton?) {
        this.rbBalanceEnquiry = rbBalanceEnquiry
    }

    fun getStrTransType(): String {
        return strTransType
    }

    fun setStrTransType(strTransType: String) {
        this.strTransType = strTransType
    }

    fun getBtnProceed(): Button? {
        return btnProceed
    }

    fun setBtnProceed(btnProceed: Button?) {
        this.btnProceed = btnProceed
    }

    fun getEtAmount(): EditText? {
        return etAmount
    }

    fun setEtAmount(etAmount: EditText?) {
        this.etAmount = etAmount
    }

    fun getBuilder(): AlertDialog.Builder? {
        return builder
    }

    fun setBuilder(builder: AlertDialog.Builder?) {
        this.builder = builder
    }

    fun getAmt(): String? {
        return amt
    }

    fun setAmt(amt: String?) {
        this.amt = amt
    }

    fun getCumobno(): String? {
        return cumobno
    }

    fun setCumobno(cumobno: String?) {
        this.cumobno = cumobno
    }

    fun getServiceID(): String? {
        return serviceID
    }

    fun setServiceID(serviceID: String?) {
        this.serviceID = serviceID
    }

    fun getStrRequestData(): String {
        return strRequestData
    }

    fun setStrRequestData(strRequestData: String) {
        this.strRequestData = strRequestData
    }

    fun getRequestpara(): String? {
        return requestpara
    }

    fun setRequestpara(requestpara: String?) {
        this.requestpara = requestpara
    }

    fun getClientid(): String? {
        return clientid
    }

    fun setClientid(clientid: String?) {
        this.clientid = clientid
    }

    fun getAcesskey(): String? {
        return acesskey
    }

    fun setAcesskey(acesskey: String?) {
        this.acesskey = acesskey
    }

    fun getMerchantid(): String? {
        return merchantid
    }

    fun setMerchantid(merchantid: String?) {
        this.merchantid = merchantid
    }

    fun getCrid(): String? {
        return crid
    }

    fun setCrid(crid: String?) {
        this.crid = crid
    }

    fun getHekey(): String? {
        return hekey
    }

    fun setHekey(hekey: String?) {
        this.hekey = hekey
    }

    fun getRekey(): String? {
        return rekey
    }

    fun setRekey(rekey: String?) {
        this.rekey = rekey
    }

    fun getCburl(): String? {
        return cburl
    }

    fun setCburl(cburl: String?) {
        this.cburl = cburl
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fino_matm)
        // Color.parseColor throws IllegalArgumentException when the stored colour string is not in
        // a form it accepts, which would end onCreate here.
        val colorcode = Color.parseColor(ResponseString.getNpcolour())
        val newcolor = ColorDrawable(colorcode)
        supportActionBar!!.setBackgroundDrawable(newcolor)
        // One builder serves both the confirmation dialog and the result dialog. Each use
        // therefore resets the title, icon, message and both buttons.
        builder = AlertDialog.Builder(this)
        // initView must run before the listeners below, because they dereference the views it
        // looks up.
        initView()
        // Switching to Balance Enquiry fixes the amount text at "0" and disables the box.
        // Switching back clears the text and enables it again, so the user must type a new amount.
        rgTransactionType!!.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rb_cw) {
                etAmount!!.setClickable(true)
                etAmount!!.setHint("Amount")
                strTransType = "Cash Withdrawal"
                etAmount!!.setText("")
                etAmount!!.setEnabled(true)
                serviceID = "171"
            } else if (checkedId == R.id.rb_be) {
                strTransType = "Balance Enquiry"
                etAmount!!.setText("0")
                etAmount!!.setClickable(false)
                etAmount!!.setEnabled(false)
                serviceID = "172"
            }
        }
        btnProceed!!.setOnClickListener(this)
    }

    private fun initView() {
        rgTransactionType = findViewById(R.id.rg_trans_type)
        rbCashWithdrawal = findViewById(R.id.rb_cw)
        rbBalanceEnquiry = findViewById(R.id.rb_be)
        btnProceed = findViewById(R.id.npbtn_proceed)
        etAmount = findViewById(R.id.npet_amount)
    }

    override fun onClick(view: View?) {
        // The text is read before validation, so amt also holds the box's content when the click
        // is rejected.
        amt = etAmount!!.text.toString()
        // Both buttons unchecked means the user never picked a type. This stops before serviceID
        // is set and before any dialog opens.
        if (!rbCashWithdrawal!!.isChecked && !rbBalanceEnquiry!!.isChecked) {
            toastValidationMessagenew(
                    this@FinoMATM,
                    "Please select Transaction Type!",
                    R.drawable.nperror
            )
            return
        }
        if (rbCashWithdrawal!!.isChecked) {
            // Only the exact strings "" and "0" are rejected. The amount is otherwise sent on as
            // typed text, without being parsed as a number.
            if (etAmount!!.text.toString() == "") {
                toastValidationMessagenew(
                        this@FinoMATM,
                        resources.getString(R.string.nppls_amt),
                        R.drawable.nperror
                )
                return
            }
            if (etAmount!!.text.toString() == "0") {
                toastValidationMessagenew(
                        this@FinoMATM,
                        resources.getString(R.string.nppls_amt),
                        R.drawable.nperror
                )
                return
            }
        }
        // serviceID is set again from the checked button, so it matches the selection even if the
        // radio listener never fired.
        if (rbCashWithdrawal!!.isChecked) {
            serviceID = "171"
        } else if (rbBalanceEnquiry!!.isChecked) {
            serviceID = "172"
        }
        // Example: a cash withdrawal of 500 gives "Are you sure you want to Cash Withdrawal ? " on
        // one line and "Amount : 500" on the next. A balance enquiry shows only the question.
        var msg = "Are you sure you want to $strTransType ? \n"
        if (rbCashWithdrawal!!.isChecked) {
            msg += "Amount : $amt"
        }
        builder!!.setTitle(R.string.app_name)
        builder!!.setIcon(R.drawable.ic_dialog_info)
        builder!!.setMessage(msg)
        // CONFIRM only sends the FNMT request. The SDK is launched later from getparameters, once
        // the callback has delivered the keys that callSDKActivity needs.
        builder!!.setPositiveButton(("CONFIRM")) { dialog, which ->
            CommonWebservice(
                    "<WAREQ><REQTYPE>FNMT</REQTYPE><AMT>" + xmlText(amt) + "</AMT>" +
                            "<TRNTYPE>" + xmlText(strTransType) + "</TRNTYPE>" +
                            "<CM>" + xmlText(cumobno) + "</CM></WAREQ>", "FNMATM_Transaction", "Otherservice.asmx",
                    this@FinoMATM,
                    object : WebCallback {
                        override fun WebCallback(jsonObject: JSONObject) {
                            super.WebCallback(jsonObject)
                            getparameters(jsonObject)
                        }
                    }
            )
        }
        builder!!.setNegativeButton(("CANCEL")) { dialogInterface, i -> dialogInterface.dismiss() }
        // A non-cancelable dialog can be closed only through CONFIRM or CANCEL.
        builder!!.setCancelable(false)
        builder!!.show()
    }

    /**
     * Both extras are built from fields that getparameters filled, so this must be called only
     * after a successful FNMT reply. Request code 1 is the value onActivityResult checks.
     */
    private fun callSDKActivity() {
        val
                intent = Intent(this, MainTransactionActivity::class.java)
        /* Request data strings */
        intent.putExtra("RequestData", getEncryptedRequest())
        /* Request header string */
        intent.putExtra("HeaderData", getEncryptedHeader())
        intent.putExtra("ReturnTime", 5)
        startActivityForResult(intent, 1)
    }

    /**
     * Encrypts a two-field JSON object with hekey. A JSONException leaves the header as an empty
     * string, while any other exception thrown by the encryption call is not caught here.
     */
    private fun getEncryptedHeader(): String {
        val jb = JSONObject()
        var header: String = ""
        try {
            jb.put("AuthKey", acesskey)
            jb.put("ClientId", crid)
            header = AES_BC.getInstance().encryptEncode(jb.toString(), hekey)
            header = Utils.replaceNewLine(header)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return header
    }

    //Get Encryption Request
    fun getEncryptedRequest(): String {
    // The request object carries the merchant, callback URL, service, fixed Version "1000", amount
    // and client reference. The plain text is kept in requestpara before it is encrypted with
    // rekey.
    val jbRequest = JSONObject()
        try {
            jbRequest.put("MerchantId", merchantid)
            jbRequest.put("RETURNURL", cburl)
            jbRequest.put("SERVICEID", serviceID)
            jbRequest.put("Version", "1000")
            jbRequest.put("Amount", amt)
            jbRequest.put("ClientRefID", clientid)
            Log.i("RequestData:", jbRequest.toString())
            requestpara = jbRequest.toString()
            // The request and the SDK's ClientResponse use the same key, rekey, so
            // onActivityResult decrypts with it too.
            strRequestData = AES_BC.getInstance().encryptEncode(jbRequest.toString(), rekey)
            strRequestData = Utils.replaceNewLine(strRequestData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return strRequestData
    }

    // Get Response
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results that arrive with RESULT_OK and request code 1 are handled. Any other result
        // code returns with no update sent and nothing shown.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data != null) {
                if (data.hasExtra("ClientResponse")) { // If Applications transaction is success - 'ClientResponse'
                    val encryptedResponse = data.getStringExtra("ClientResponse")
                    // A decryption that throws here is not inside the try below, so it is not
                    // caught by this method.
                    val clientResponse = AES_BC.getInstance().decryptDecode(
                            Utils.replaceNewLine(encryptedResponse), rekey)
                    try {
                        val jsonObject = JSONObject(clientResponse)
                        // The decrypted text is added to its own parsed object under
                        // ClientResponse, so RESPARA carries both the fields and the raw response.
                        jsonObject.put("ClientResponse", clientResponse)
                        var respera = jsonObject.toString()
                        // RC carries resultCode, which in this branch is always RESULT_OK. REFNO
                        // repeats clientid, the value taken from CRID.
                        CommonWebservice("<WAREQ><REQTYPE>FNMTU</REQTYPE><AMT>" + xmlText(amt) + "</AMT>" +
                                "<TRNTYPE>" + xmlText(strTransType) + "</TRNTYPE>" +
                                "<CM>" + xmlText(cumobno) + "</CM><RESPARA>" + xmlText(respera) + "</RESPARA><REQPARA>"+xmlText(requestpara)+"</REQPARA><RC>"+resultCode+"</RC><REFNO>"+xmlText(clientid)+"</REFNO></WAREQ>"
                                , "FNMATM_TransactionUpdate", "Otherservice.asmx",this@FinoMATM,
                                object : WebCallback {
                                    override fun WebCallback(jsonObject: JSONObject) {
                                        super.WebCallback(jsonObject)
                                        // The first argument tags the path, with -1 for a
                                        // ClientResponse and -2 for the error and empty-data
                                        // updates below.
                                        settrndetails(-1,respera,jsonObject)
                                    }
                                })
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (data.hasExtra("ErrorDtls") || data.hasExtra("DeviceConnectionDtls")) { // If Applications transaction is failed - 'ErrorDtls', or the device is disconnected
                    // A missing ErrorDtls becomes "", which sends control to the
                    // DeviceConnectionDtls or empty-data branch below.
                    val errMsg = data.getStringExtra("ErrorDtls") ?: ""
                    if (!errMsg.equals("", ignoreCase = true)) {
                        try {
                            // The details are split on a literal pipe, and only the first token is
                            // reported. For example, "A|B|C" yields "A".
                            val errTokens = errMsg.split("\\|".toRegex()).toTypedArray()
                            if (errTokens.size > 0) {
                                val errorDtls = errTokens[0]
                                val jsonObject = JSONObject()
                                jsonObject.put("ErrorDtls",errorDtls)
                                var respera = jsonObject.toString()
                                CommonWebservice("<WAREQ><REQTYPE>FNMTU</REQTYPE><AMT>" + xmlText(amt) + "</AMT>" +
                                        "<TRNTYPE>" + xmlText(strTransType) + "</TRNTYPE>" +
                                        "<CM>" + xmlText(cumobno) + "</CM><RESPARA>" + xmlText(respera) + "</RESPARA><REQPARA>"+xmlText(requestpara)+"</REQPARA><RC>"+resultCode+"</RC><REFNO>"+xmlText(clientid)+"</REFNO></WAREQ>"
                                        , "FNMATM_TransactionUpdate", "Otherservice.asmx",this@FinoMATM,
                                        object : WebCallback {
                                            override fun WebCallback(jsonObject: JSONObject) {
                                                super.WebCallback(jsonObject)
                                                settrndetails(-2,respera,jsonObject)
                                            }
                                        })
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else if (data.hasExtra("DeviceConnectionDtls")) {
                        // If the device is disconnected during the transaction - 'DeviceConnectionDtls'
                        val messageDtls = data.getStringExtra("DeviceConnectionDtls")
                        if (!messageDtls.equals("", ignoreCase = true)) {
                            try {
                                val infoTokens = messageDtls!!.split("\\|".toRegex()).toTypedArray()
                                if (infoTokens.size > 1) {
                                    val status = infoTokens[0]
                                    val details = infoTokens[1]
                                    Utils.showOneBtnDialog(this, getString(R.string.STR_INFO),
                                            """Status : $status
Details : $details""", false)
                                }
                            } catch (arrayIndexOutOfBoundsException: ArrayIndexOutOfBoundsException) {
                                arrayIndexOutOfBoundsException.printStackTrace()
                            }
                        }
                    } else {
                        // Reached when ErrorDtls is present but empty. It reports a fixed "Empty
                        // Data" error, as the null-intent branch below does.
                        try{
                            val jsonobject = JSONObject().put("ErrorDtls", "Empty Data")
                            var respera = jsonobject!!.toString()
                            CommonWebservice("<WAREQ><REQTYPE>FNMTU</REQTYPE><AMT>" + xmlText(amt) + "</AMT>" +
                                    "<TRNTYPE>" + xmlText(strTransType) + "</TRNTYPE>" +
                                    "<CM>" + xmlText(cumobno) + "</CM><RESPARA>" + xmlText(respera) + "</RESPARA><REQPARA>"+xmlText(requestpara)+"</REQPARA><RC>"+resultCode+"</RC><REFNO>"+xmlText(clientid)+"</REFNO></WAREQ>"
                                    , "FNMATM_TransactionUpdate", "Otherservice.asmx",this@FinoMATM,
                                    object : WebCallback {
                                        override fun WebCallback(jsonObject: JSONObject) {
                                            super.WebCallback(jsonObject)
                                            settrndetails(-2,respera,jsonObject)
                                        }
                                    })
                        }catch (arrayIndexOutOfBoundsException: ArrayIndexOutOfBoundsException){

                            arrayIndexOutOfBoundsException.printStackTrace()
                        }
                        catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            else{
                // A RESULT_OK with no intent at all is still reported to the server, with
                // ErrorDtls set to "Empty Data".
                try{
                    var jsonobject = JSONObject().put("ErrorDtls", "Empty Data")
                    var respera = jsonobject!!.toString()
                    CommonWebservice("<WAREQ><REQTYPE>FNMTU</REQTYPE><AMT>" + xmlText(amt) + "</AMT>" +
                            "<TRNTYPE>" + xmlText(strTransType) + "</TRNTYPE>" +
                            "<CM>" + xmlText(cumobno) + "</CM><RESPARA>" + xmlText(respera) + "</RESPARA><REQPARA>"+xmlText(requestpara)+"</REQPARA><RC>"+resultCode+"</RC><REFNO>"+xmlText(clientid)+"</REFNO></WAREQ>"
                            , "FNMATM_TransactionUpdate", "Otherservice.asmx",this@FinoMATM,
                            object : WebCallback {
                                override fun WebCallback(jsonObject: JSONObject) {
                                    super.WebCallback(jsonObject)
                                    settrndetails(-2,respera,jsonObject)
                                }
                            })
                }catch (arrayIndexOutOfBoundsException: ArrayIndexOutOfBoundsException){

                    arrayIndexOutOfBoundsException.printStackTrace()
                }
                catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }



    /**
     * Escapes the five XML special characters so values can be spliced into the WAREQ request
     * body. The ampersand must be replaced first, or the ampersands added by the later
     * replacements would be escaped again. For example, a<b&c becomes a&lt;b&amp;c. A null value
     * becomes the literal text "null", as plain concatenation would have produced.
     */
    private fun xmlText(value: String?): String {
        if (value == null) return "null"
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;")
    }

    /**
     * Reads MRRESP and its STCODE from the FNMTU reply. When STMSG is an object and STCODE is 0,
     * it shows the transaction details in a dialog. A string STMSG is toasted with a success or
     * error icon chosen by STCODE. An object STMSG with a non-zero STCODE shows nothing and only
     * closes the progress dialog.
     */
    private fun settrndetails(i: Int,clientResponse: String,jsonObject: JSONObject) {
        try {
            val jsonObject1 = jsonObject.getJSONObject("MRRESP")
            val STCODE = jsonObject1.getInt("STCODE")
            // The type of STMSG decides the branch before STCODE is checked, so an object STMSG
            // with STCODE 0 is the only case that opens the details dialog.
            if(jsonObject1.get("STMSG") is JSONObject){
                if (STCODE == 0) {
                    var json = jsonObject1.getJSONObject("STMSG")
                    // getString throws when any of these six keys is missing, which drops to the
                    // catch and shows only the generic error.
                    val trid = json.getString("TRID")
                    val rc = json.getString("RCN")
                    val rn = json.getString("RRN")
                    val ab = json.getString("RAB")
                    val dt = json.getString("TRDATE")
                    val msg = json.getString("MSG")

                    val msgbody = "Transaction Id: " + trid + "\nTransaction Date : " + dt + "\n" +
                            "Available Amount : " + ab + "\n" +
                            "RRN No. : " + rn + "\n" +
                            "Card No. : " +rc + "\n" +
                            "Transaction Msg : " + msg + ""
                    builder!!.setTitle(R.string.app_name)
                    builder!!.setIcon(R.drawable.success)
                    builder!!.setMessage(msgbody)
                    // The CONFIRM button is replaced with a plain dismiss here. Otherwise the
                    // shared builder would still hold the listener that sends a new FNMT request.
                    builder!!.setPositiveButton(("CONFIRM")) { dialog, which ->
                        dialog.dismiss()
                    }
                    builder!!.setNegativeButton(("CANCEL")) { dialogInterface, i -> dialogInterface.dismiss() }
                    builder!!.setCancelable(false)
                    builder!!.show()
                }

            }
            else{
                val msg = jsonObject1.getString("STMSG")
                if (STCODE == 0) {
                    toastValidationMessagenew(
                        this@FinoMATM,
                        msg,
                        R.drawable.success
                    )
                } else {
                    toastValidationMessagenew(
                        this@FinoMATM,
                        msg,
                        R.drawable.nperror
                    )
                }
                closeProgressDialog()
            }
            // The progress dialog is closed on every path that does not throw, including the
            // branch that has already closed it.
            closeProgressDialog()
        } catch (e: Exception) {
            closeProgressDialog()
            e.printStackTrace()
            toastValidationMessagenew(
                this@FinoMATM,
                resources.getString(R.string.nperror_occured), R.drawable.nperror
            )
        }
    }

    /**
     * Handles the FNMT reply. A zero STCODE supplies the seven credentials in STMSG, and any other
     * code shows STMSG as an error. A missing key or an unexpected type, such as a string STMSG
     * with STCODE 0, falls to the catch.
     */
    internal fun getparameters(jsonObject: JSONObject) {
        try {
            val jsonObject1 = jsonObject.getJSONObject("MRRESP")
            val STCODE = jsonObject1.getInt("STCODE")
            if (STCODE == 0) {
                val json = jsonObject1.getJSONObject("STMSG")
                // All seven fields must be stored before callSDKActivity, which reads them while
                // building the header and request.
                crid = json.getString("CLID")
                acesskey = json.getString("AKEY")
                merchantid = json.getString("MID")
                clientid = json.getString("CRID")
                hekey = json.getString("HEKEY")
                rekey = json.getString("REKEY")
                cburl = json.getString("CBURL")
                callSDKActivity()
            } else {
                val msg = jsonObject1.getString("STMSG")
                toastValidationMessagenew(
                        this@FinoMATM,
                        msg,
                        R.drawable.nperror
                )
                closeProgressDialog()
            }
            closeProgressDialog()
        } catch (e: Exception) {
            closeProgressDialog()
            e.printStackTrace()
            toastValidationMessagenew(
                    this@FinoMATM,
                    resources.getString(R.string.nperror_occured), R.drawable.nperror
            )
        }
    }

    /**
     * Back does not call super. It starts NPHomePage with backpage set to "home" and plays a slide
     * animation.
     */
    override fun onBackPressed() {
        val intent = Intent(this@FinoMATM, NPHomePage::class.java)
        intent.putExtra("backpage", "home")
        startActivity(intent)
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }

    private fun checkPermission() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum of the two checks equals
        // PERMISSION_GRANTED only when both location permissions are granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            // The request runs only when the system indicates no rationale for either permission.
            // It asks for both together under request code 1050.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    ), 1050
                )
            }
        }
    }
}
