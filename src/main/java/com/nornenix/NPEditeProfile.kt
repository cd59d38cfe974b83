/*
 * Lets an agent view and edit their profile and KYC details. On start it fetches agent info from
 * the web service and fills the form. The save button sends the edited fields and up to four
 * document images back in one XML request. Images are picked in a dialog by camera or gallery
 * through NPPickerBuilder. The shared imageSlot field routes each pick to one slot: PAN, Aadhaar
 * front, Aadhaar back or shop. Each slot keeps a resized preview bitmap and a Base64 string of the
 * full image, and the string is kept only when a size estimate is under 200. When the server
 * reports KYC status 1 the form is locked, and a successful update shows the server message and
 * then goes to NPHomePage.
 */
package com.nornenix

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Criteria
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner

import androidx.core.app.ActivityCompat

import com.nornenix.BeansLib.NPStateData
import com.nornenix.BeansLib.ResponseString
import com.nornenix.adpter.NPSpinnerAdapter
import com.nornenix.interface_.WebCallback
import com.somesh.nppermissionmadeeasy.helper.NPPermissionHelper

import java.io.ByteArrayOutputStream

import kotlin.math.ceil

import org.json.JSONObject

/**
 * Screen class built on MainActivity, whose CommonWebservice, toastValidationMessagenew,
 * setLatitude, setLongitude and setGeoaccuracy are called here. All form and image state lives in
 * the mutable fields below and is shared by the main form, the KYC dialog and the picker
 * callbacks.
 */
class NPEditeProfile : MainActivity() {

    /**
     * The edit_ fields hold agent data. setEditprofileResponse fills them from the server reply,
     * and the save button overwrites the editable ones from the form just before it builds the
     * update request.
     */
    var edit_firm: String = ""
    var edit_aname: String = ""
    var edit_lname: String = ""
    var edit_agentstatus: String = ""
    var edit_firmadres: String = ""
    var edit_kycstatus: String = ""
    var edit_kycmsg: String = ""
    var edit_aadharno: String = ""
    var edit_panno: String = ""
    var edit_pincode: String = ""
    var edit_agentcde: String = ""
    var edit_mobno: String = ""
    var edit_address: String = ""
    /**
     * Holds the server's STTID as text. setEditprofileResponse converts it with toInt and uses it
     * directly as a spinner position, so it must be a whole number below the option count.
     */
    var edit_State: String = ""
    /**
     * Only setEditprofileResponse assigns this, and no form field is read into it. The update
     * request therefore sends the city back exactly as the server gave it, or empty if agent info
     * never loaded.
     */
    var edit_city: String = ""
    /**
     * Routing key for the next picked image: pancard, aadhar, aadharback or shop. The chooser in
     * npkycupdate_dialog sets it and callMethod reads it; any other value makes callMethod start
     * no picker.
     */
    var imageSlot: String = ""
    /**
     * Each Base64 string holds a full-size picked image, encoded for the update request. It stays
     * empty until an image is accepted and is emptied again when the size check rejects one, so
     * that slot's XML element is sent empty.
     */
    var panBase64Str: String = ""
    /**
     * Each Ext field is set to png or jpg together with its Base64 string and is cleared with it
     * when the size check fails.
     */
    var panExt: String = ""
    var aadharBase64Str: String = ""
    var aadharExt: String = ""
    var aadharbackBase64Str: String = ""
    var aadharbackExt: String = ""
    var shopBase64Str: String = ""
    var shopExt: String = ""
    var permissionHelper: NPPermissionHelper? = null
    var stateArray: ArrayList<NPStateData>? = null
    /**
     * Permission list last built by callMethod for the camera path, or replaced by getlocation
     * when no last location is known.
     */
    var mStringArray: Array<String>? = null
    var spinnerstate: Spinner? = null
    /**
     * Maps each state display name to the id at the same index in the npstateID resource. onCreate
     * fills it and the save handler reads it.
     */
    var npstatestatus: HashMap<String, String>? = null
    /**
     * These four views belong to the KYC dialog and are rebound each time npkycupdate_dialog
     * builds a new dialog. Picker callbacks write into whichever dialog was opened last.
     */
    var img_npshop: ImageView? = null
    var img_nppancard: ImageView? = null
    var img_npadharback: ImageView? = null
    var img_npadharfront: ImageView? = null
    /**
     * Resized previews of the picked images, kept across dialog openings so a reopened dialog can
     * show them again. They keep the newest picture even when its Base64 string was rejected by
     * the size check.
     */
    var panbitmap: Bitmap? = null
    var aadharbitmap: Bitmap? = null
    var aadharbackbitmap: Bitmap? = null
    var shopbitmap: Bitmap? = null
    /**
     * Sets up the screen in a fixed order: action bar colour, the state spinner and its name-to-id
     * map, the storage permission request, the agent-info fetch, then the two button listeners.
     * The fetched data reaches the form through setEditprofileResponse.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_npediteprofile)
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, and nothing
        // here catches it. ResponseString.npcolour therefore has to hold a colour string that
        // parseColor accepts.
        val colorCode = Color.parseColor(ResponseString.npcolour)
        val colorDrawable = ColorDrawable(colorCode)
        supportActionBar!!.setBackgroundDrawable(colorDrawable)

        npstatestatus = HashMap<String, String>()
        spinnerstate = findViewById(R.id.sp_npState)
        // The two resource arrays are paired by index: entry i of npstateOption is shown in the
        // spinner and entry i of npstateID is its id. npstateID needs at least as many entries as
        // npstateOption, or the loop below throws ArrayIndexOutOfBoundsException.
        val stateNames = resources.getStringArray(R.array.npstateOption)
        val stateIds = resources.getStringArray(R.array.npstateID)
        val opt: ArrayList<String> = ArrayList(stateNames.toList())

        // If two display names are equal, the later id replaces the earlier one in the map, so
        // both spinner rows would save the same id.
        for (i in stateNames.indices) {
            npstatestatus!!.put(stateNames[i], stateIds[i])
        }

        val PERMISSIONS = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)

        // Asks for storage access up front with request code 1. Whatever the user answers,
        // onRequestPermissionsResult only calls getlocation, and the image listeners check the
        // same permissions again before each pick.
        if (!NPhasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1)
        }
        // The adapter lists opt in resource order, so spinner position i matches stateNames[i].
        // setEditprofileResponse relies on this when it selects a position from STTID.
        val adapter = NPSpinnerAdapter(this, R.layout.np_listview_raw, R.id.desc, opt)
        spinnerstate!!.setAdapter(adapter)
        try {
            val Tag: String = "NPWAGAI"
            val MethodName: String = "NPWA_GetAgentInfo"
            // The agent-info request carries only the REQTYPE tag. The reply goes to
            // setEditprofileResponse, which fills the form and may lock it.
            val inputString = "<WAREQ><REQTYPE>${Tag}</REQTYPE></WAREQ>"
            CommonWebservice(inputString, MethodName, "AppService.asmx", this, object :WebCallback{
                override fun WebCallback(jsonObject: JSONObject) {
                    super.WebCallback(jsonObject)
                    setEditprofileResponse(jsonObject)
                }
            })
        }
        catch (e: Exception){
            e.printStackTrace()
        }


        // Opens the KYC image dialog. Picked images stay in the Base64 fields and are uploaded
        // only when the save button below is pressed.
        findViewById<Button>(R.id.npbtn_kyc).setOnClickListener {
            npkycupdate_dialog()
        }
        // Save handler: copies the form into the edit_ fields, checks firm name and then address,
        // and sends the update with whatever image strings are held at that moment.
        findViewById<Button>(R.id.btn_npeditpro).setOnClickListener {
            edit_firm = findViewById<EditText>(R.id.npeditpro_fname).text.toString()
            edit_aname = findViewById<EditText>(R.id.npeditpro_agentname).text.toString()
            edit_lname = findViewById<EditText>(R.id.npeditpro_lname).text.toString()
            edit_firmadres = findViewById<EditText>(R.id.npeditpro_address1).text.toString()
            edit_aadharno = findViewById<EditText>(R.id.edt_npaadharno).text.toString()
            edit_panno = findViewById<EditText>(R.id.edt_nppancard).text.toString()
            edit_pincode = findViewById<EditText>(R.id.edt_nppincode).text.toString()
            // Only the first empty field is reported. An empty firm name stops here and gets focus
            // even if the address is empty too. The other fields are sent as typed, empty or not.
            if (edit_firm.length == 0){
                toastValidationMessagenew(this, resources.getString(R.string.plsenterfname), R.drawable.nperror)
                findViewById<EditText>(R.id.npeditpro_fname).requestFocus()
            }
            else if (edit_firmadres.length == 0){
                toastValidationMessagenew(this, resources.getString(R.string.plsenteradres), R.drawable.nperror)
                findViewById<EditText>(R.id.npeditpro_address1).requestFocus()
            }
            else {
                // The selected row's text is looked up in npstatestatus to get the id for STTID. A
                // row has to be selected, so the state list must not be empty.
                val state = findViewById<Spinner>(R.id.sp_npState)
                val selected_state =state.getSelectedItem().toString()
                val selected_stateId: String? = npstatestatus!!.get(selected_state)
                try {
                    val Tag: String = "NPWAUAI"
                    val MethodName: String = "NPWA_UpdateAgentInfo"
                    // Text fields pass through TextUtils.htmlEncode so that characters such as <
                    // and & cannot break the XML; an address A&B is sent as A&amp;B. The Base64
                    // image strings go in as they are, since the Base64 alphabet holds no XML
                    // markup characters.
                    val inputString ="<WAREQ><REQTYPE>$Tag</REQTYPE>" +
                            "<AGTNM>${TextUtils.htmlEncode(edit_aname)}</AGTNM>" +
                            "<ADD>${TextUtils.htmlEncode(edit_firmadres)}</ADD>" +
                            "<STTID>$selected_stateId</STTID>" +
                            "<CITY>${TextUtils.htmlEncode(edit_city)}</CITY>" +
                            "<PINCD>${TextUtils.htmlEncode(edit_pincode)}</PINCD>" +
                            "<PANNO>${TextUtils.htmlEncode(edit_panno)}</PANNO>" +
                            "<ADRNO>${TextUtils.htmlEncode(edit_aadharno)}</ADRNO>" +
                            "<PANIF>$panBase64Str</PANIF>" +
                            "<ADRFRTIF>$aadharBase64Str</ADRFRTIF>" +
                            "<ADRBCKIF>$aadharbackBase64Str</ADRBCKIF>" +
                            "<SHPIF>$shopBase64Str</SHPIF></WAREQ>"
                    // The reply goes to setkycResponse, which either leaves the screen on success
                    // or shows the server message.
                    CommonWebservice(inputString, MethodName, "AppService.asmx", this, object : WebCallback {
                        override fun WebCallback(jsonObject: JSONObject) {
                            super.WebCallback(jsonObject)
                            setkycResponse(jsonObject)
                        }
                    })
                }catch (e: Exception){
                    e.printStackTrace()
                }

            }
        }
    }
    /**
     * Handles the update reply. STCODE 0 means success; unlike the agent-info reply, STMSG is read
     * here as plain text and shown in a dialog. Any other code shows STMSG as an error toast. A
     * reply without either key throws JSONException, which is caught and only printed.
     */
    fun setkycResponse(jsonObject: JSONObject) {
        try {
            if (jsonObject.getString("STCODE") =="0"){
                val builder = androidx.appcompat.app.AlertDialog.Builder(this)
                builder.setTitle(R.string.app_name)
                builder.setMessage(jsonObject.getString("STMSG"))
                // OK closes this activity and opens NPHomePage with backpage set to home, sliding
                // in from the right.
                builder.setPositiveButton("OK")
                { dialog, which ->
                    finish()
                    val intent = Intent(this, NPHomePage::class.java)
                    intent.putExtra("backpage", "home")
                    startActivity(intent)
                    overridePendingTransition(com.nornenix.R.anim.pull_in_right, com.nornenix.R.anim.push_out_left)
                }
                // Not cancelable, so back or an outside tap cannot dismiss it; the user must press
                // OK to leave.
                builder.setCancelable(false)
                builder.show()
            }
            else{
                toastValidationMessagenew(this, jsonObject.getString("STMSG"), R.drawable.nperror)
            }
        }
        catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Builds a fresh dialog on each call, rebinds the four image view fields to it, restores any
     * previews picked earlier, and wires each image to the camera-or-gallery chooser. The submit
     * button only closes the dialog; nothing is sent from here.
     */
    private fun npkycupdate_dialog() {
        val dialog = Dialog(this, R.style.NPDialogAnimation)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.np_kycupadte)
        // Rebinding these fields is needed because picker callbacks write to them. After the
        // dialog is reopened, results land in the new dialog's views.
        img_nppancard = dialog.findViewById(R.id.proof_nppancard_image)
        img_npadharback = dialog.findViewById(R.id.proof_npaadhaarcardback_image)
        img_npadharfront = dialog.findViewById(R.id.proof_npaadhaarcard_image)
        img_npshop = dialog.findViewById(R.id.proof_npshop2_image)
        var ok = dialog.findViewById<Button>(R.id.btn_sumbit)
        val PERMISSIONS = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        // Previews are restored at the same 350 by 200 layout size that an accepted pick gets in
        // callMethod.
        if (panbitmap != null) {
            img_nppancard!!.setImageBitmap(panbitmap)
            setimagesize(350, 200, img_nppancard!!)
        }
        if (aadharbackbitmap != null) {
            img_npadharback!!.setImageBitmap(aadharbackbitmap)
            setimagesize(350, 200, img_npadharback!!)
        }
        if (aadharbitmap != null) {
            img_npadharfront!!.setImageBitmap(aadharbitmap)
            setimagesize(350, 200, img_npadharfront!!)
        }
        if (shopbitmap != null) {
            img_npshop!!.setImageBitmap(shopbitmap)
            setimagesize(350, 200, img_npshop!!)
        }
        // Dismissing keeps all picked Base64 strings and bitmaps in the activity fields for the
        // next save.
        ok.setOnClickListener {
            dialog.dismiss()
        }
        // All four image listeners follow these steps and differ only in the imageSlot value they
        // set. Without storage permission the listener only requests it, and the user has to tap
        // again after granting.
        img_nppancard!!.setOnClickListener {
            if (!NPhasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1)
            } else {
                val pickOptions = arrayOf<CharSequence>("Camera", "Image")
                val alertDialogBuilder = AlertDialog.Builder(this)
                // No item is preselected (-1). Index 0 is Camera and 1 is Image; callMethod treats
                // 0 as camera and any other value as gallery. imageSlot must be set before
                // callMethod, because callMethod reads it to choose the target slot.
                alertDialogBuilder.setSingleChoiceItems(pickOptions, -1, { chooser, i ->
                    chooser.dismiss()
                    imageSlot = "pancard"
                    callMethod(i)
                })
                // This local dialog is only the chooser. It shadows the outer KYC dialog inside
                // the listener.
                val dialog = alertDialogBuilder.create()
                dialog.show()
            }
        }
        img_npadharfront!!.setOnClickListener {
            if (!NPhasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1)
            } else {
                val pickOptions = arrayOf<CharSequence>("Camera", "Image")
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.setSingleChoiceItems(pickOptions, -1, { chooser, i ->
                    chooser.dismiss()
                    imageSlot = "aadhar"
                    callMethod(i)
                })
                val dialog = alertDialogBuilder.create()
                dialog!!.show()
            }
        }
        img_npadharback!!.setOnClickListener {
            if (!NPhasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1)
            } else {
                val pickOptions = arrayOf<CharSequence>("Camera", "Image")
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.setSingleChoiceItems(pickOptions, -1, { chooser, i ->
                    chooser.dismiss()
                    imageSlot = "aadharback"
                    callMethod(i)
                })
                val dialog = alertDialogBuilder.create()
                dialog!!.show()
            }
        }
        img_npshop!!.setOnClickListener {
            if (!NPhasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1)
            } else {
                val pickOptions = arrayOf<CharSequence>("Camera", "Image")
                val alertDialogBuilder = AlertDialog.Builder(this)
                alertDialogBuilder.setSingleChoiceItems(pickOptions, -1, { chooser, i ->
                    chooser.dismiss()
                    imageSlot = "shop"
                    callMethod(i)
                })
                val dialog = alertDialogBuilder.create()
                dialog!!.show()
            }
        }
        dialog.show()
    }

    /**
     * Fixes the view's layout size in pixels and stretches the image with FIT_XY, ignoring its
     * aspect ratio. A 200 by 150 preview, for example, is drawn at 350 by 200.
     */
    private fun setimagesize(newWidth: Int, newHeight: Int, imageview: ImageView) {
        imageview.layoutParams.height = newHeight
        imageview.layoutParams.width = newWidth
        imageview.scaleType = ImageView.ScaleType.FIT_XY
    }
    /**
     * Starts a camera pick (item 0) or a gallery pick (any other item) for the slot named by
     * imageSlot. Each slot branch decodes the image and keeps a 200-pixel preview. It then encodes
     * the full image to Base64 and keeps the string only if its size estimate is under 200. The
     * outer try only prints failures.
     */
    private fun callMethod(item: Int) {
        try {
            // Camera needs CAMERA in addition to the two storage permissions, all checked
            // together. The gallery branch checks nothing here and relies on the check in the
            // dialog's image listeners.
            if (item == 0) {
                mStringArray = arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                if (!NPhasPermissions(this, mStringArray!!)
                ) {
                    ActivityCompat.requestPermissions(this, mStringArray!!, 1)
                } else {
                    // imageSlot is set by the chooser just before callMethod and selects the
                    // target slot. These keys must match the strings assigned in
                    // npkycupdate_dialog. When permissions are missing above, only the request is
                    // made and nothing is picked, so the user has to tap the image again.
                    when (imageSlot) {
                        "pancard" -> try {
                            // The picker for this slot is set up with the image name PancardCard,
                            // a folder named after the app and a cyan crop screen. The picked
                            // image is delivered to onImageReceived.
                            NPPickerBuilder(this, 1)
                                .setOnImageReceivedListener(object : NPPickerBuilder.onImageReceivedListener {
                                    override fun onImageReceived(imageUri: Uri?) {
                                        if (imageUri.toString().contains(".jpg") || imageUri.toString()
                                                .contains(
                                                    ".jpeg"
                                                ) || imageUri.toString().contains(".png")
                                        ) {
                                            try {
                                                // A file that can't be opened or decoded (bitmap!!
                                                // throws) is caught below and leaves the slot as it was.
                                                val bitmap = contentResolver.openInputStream(imageUri!!).use { BitmapFactory.decodeStream(it) }
                                                // The resized bitmap serves only as the preview. The
                                                // Base64 string below is encoded from the decoded
                                                // full-size bitmap, so the upload size depends on
                                                // the source image, not on the 200-pixel preview.
                                                panbitmap = getResizedBitmap(bitmap!!, 200)
                                                img_nppancard!!.setImageBitmap(panbitmap)
                                                // A URI containing .png anywhere is encoded as PNG;
                                                // everything else that passed the check above is
                                                // encoded as JPEG at quality 40. Bitmap.compress
                                                // ignores the quality value for PNG, so PNG output
                                                // is lossless and usually larger.
                                                if (imageUri.toString().contains(".png")) {
                                                    panExt = "png"
                                                    panBase64Str =bitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40)!!
                                                } else {
                                                    panExt = "jpg"
                                                    panBase64Str = bitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40)!!
                                                }
                                                // Size estimate: the Base64 length is rounded up as
                                                // 4 * ceil(len / 3), scaled by the fixed factor and
                                                // divided by 1000. For len 300000: 4 * 100000 =
                                                // 400000, times the factor is about 224996, and
                                                // divided by 1000 is about 225, so the image is
                                                // rejected. Base64.DEFAULT adds a line break every
                                                // 76 characters, and those breaks count in len.
                                                val pancardsize = 4 * ceil(panBase64Str.length.toDouble() / 3)
                                                val pancardkb = pancardsize * 0.5624896334383812 / 1000
                                                // Only values under 200 are accepted; exactly 200 is
                                                // rejected. An accepted image gets the fixed preview
                                                // size. A rejected one leaves the new picture in
                                                // panbitmap and in the view, while the PAN string
                                                // and extension are cleared.
                                                if (pancardkb < 200) {
                                                    setimagesize(350, 200, img_nppancard!!)
                                                } else {
                                                    toastValidationMessagenew(this@NPEditeProfile, "Pan image size should not more than 200 kb ", R.drawable.nperror)
                                                    panBase64Str = ""
                                                    panExt = ""
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        } else {
                                            toastValidationMessagenew(this@NPEditeProfile, "Support Only Image Formats(JPG,PNG)", R.drawable.nperror)
                                        }
                                    }
                                })
                                .setImageName("PancardCard")
                                .setImageFolderName(resources.getString(R.string.app_name))
                                .setCropScreenColor(Color.CYAN)
                                .setOnPermissionRefusedListener(object :
                                    NPPickerBuilder.onPermissionRefusedListener {
                                    override fun onPermissionRefused() {
                                    }
                                }).start()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            toastValidationMessagenew(this, e.message!!, R.drawable.nperror)
                        }
                        "aadhar" -> try {
                            // Same flow as the pancard branch, but it writes aadharbitmap,
                            // aadharBase64Str, aadharExt and the front image view, with image name
                            // AadharCard. Its failure toast uses the generic error string instead
                            // of the exception message.
                            NPPickerBuilder(this, 1)
                                .setOnImageReceivedListener(object : NPPickerBuilder.onImageReceivedListener {
                                    override fun onImageReceived(imageUri: Uri?) {
                                        if (imageUri.toString().contains(".jpg") || imageUri.toString()
                                                .contains(
                                                    ".jpeg"
                                                ) || imageUri.toString().contains(".png")
                                        ) {
                                            try {
                                                val bitmap = contentResolver.openInputStream(imageUri!!).use { BitmapFactory.decodeStream(it) }
                                                aadharbitmap = getResizedBitmap(bitmap!!, 200)
                                                img_npadharfront!!.setImageBitmap(aadharbitmap)
                                                if (imageUri.toString().contains(".png")) {
                                                    aadharExt = "png"
                                                    aadharBase64Str =bitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40)!!
                                                } else {
                                                    aadharExt = "jpg"
                                                    aadharBase64Str = bitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40)!!
                                                }
                                                val aadharsize = 4 * ceil(aadharBase64Str.length.toDouble() / 3)
                                                val aadharkb = aadharsize * 0.5624896334383812 / 1000
                                                if (aadharkb < 200) {
                                                    setimagesize(350, 200, img_npadharfront!!)
                                                } else {
                                                    toastValidationMessagenew(this@NPEditeProfile, "Aadhaar front image size should not more than 200 kb ", R.drawable.nperror)
                                                    aadharBase64Str = ""
                                                    aadharExt = ""
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        } else {
                                            toastValidationMessagenew(this@NPEditeProfile, "Support Only Image Formats(JPG,PNG)", R.drawable.nperror)
                                        }
                                    }
                                })
                                .setImageName("AadharCard")
                                .setImageFolderName(resources.getString(R.string.app_name))
                                .setCropScreenColor(Color.CYAN)
                                .setOnPermissionRefusedListener(object :
                                    NPPickerBuilder.onPermissionRefusedListener {
                                    override fun onPermissionRefused() {
                                    }
                                }).start()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            toastValidationMessagenew(
                                this,
                                resources.getString(R.string.nperror_occured),
                                R.drawable.nperror
                            )
                        }
                        "aadharback" -> try {
                            // Same flow for the Aadhaar back slot: aadharbackbitmap,
                            // aadharbackBase64Str, aadharbackExt and the back image view, with
                            // image name AadharBackCard.
                            NPPickerBuilder(this, 1)
                                .setOnImageReceivedListener(object : NPPickerBuilder.onImageReceivedListener {
                                    override fun onImageReceived(imageUri: Uri?) {
                                        if (imageUri.toString().contains(".jpg") || imageUri.toString()
                                                .contains(
                                                    ".jpeg"
                                                ) || imageUri.toString().contains(".png")
                                        ) {
                                            try {
                                                val bitmap = contentResolver.openInputStream(imageUri!!).use { BitmapFactory.decodeStream(it) }
                                                aadharbackbitmap = getResizedBitmap(bitmap!!, 200)
                                                img_npadharback!!.setImageBitmap(aadharbackbitmap)
                                                if (imageUri.toString().contains(".png")) {
                                                    aadharbackExt = "png"
                                                    aadharbackBase64Str =bitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40)!!
                                                } else {
                                                    aadharbackExt = "jpg"
                                                    aadharbackBase64Str =bitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40)!!
                                                }
                                                val aadharsize = 4 * ceil(aadharbackBase64Str.length.toDouble() / 3)
                                                val aadharkb = aadharsize * 0.5624896334383812 / 1000
                                                if (aadharkb < 200) {
                                                    setimagesize(350, 200, img_npadharback!!)
                                                } else {
                                                    toastValidationMessagenew(this@NPEditeProfile, "Aadhaar back image size should not more than 200 kb ", R.drawable.nperror)
                                                    aadharbackBase64Str = ""
                                                    aadharbackExt = ""
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        } else {
                                            toastValidationMessagenew(this@NPEditeProfile, "Support Only Image Formats(JPG,PNG)", R.drawable.nperror)
                                        }
                                    }
                                })
                                .setImageName("AadharBackCard")
                                .setImageFolderName(resources.getString(R.string.app_name))
                                .setCropScreenColor(Color.CYAN)
                                .setOnPermissionRefusedListener(object :
                                    NPPickerBuilder.onPermissionRefusedListener {
                                    override fun onPermissionRefused() {
                                    }
                                }).start()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            toastValidationMessagenew(
                                this,
                                resources.getString(R.string.nperror_occured),
                                R.drawable.nperror
                            )
                        }
                        "shop" -> try {
                            // Same flow for the shop slot: shopbitmap, shopBase64Str, shopExt and
                            // the shop image view, with image name ShopImage.
                            NPPickerBuilder(this, 1)
                                .setOnImageReceivedListener(object : NPPickerBuilder.onImageReceivedListener {
                                    override fun onImageReceived(imageUri: Uri?) {
                                        if (imageUri.toString().contains(".jpg") || imageUri.toString()
                                                .contains(
                                                    ".jpeg"
                                                ) || imageUri.toString().contains(".png")
                                        ) {
                                            try {
                                                val bitmap = contentResolver.openInputStream(imageUri!!).use { BitmapFactory.decodeStream(it) }
                                                shopbitmap = getResizedBitmap(bitmap!!, 200)
                                                img_npshop!!.setImageBitmap(shopbitmap)
                                                if (imageUri.toString().contains(".png")) {
                                                    shopExt = "png"
                                                    shopBase64Str =bitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40)!!
                                                } else {
                                                    shopExt = "jpg"
                                                    shopBase64Str =  bitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40)!!
                                                }
                                                val shopsize = 4 * ceil(shopBase64Str.length.toDouble() / 3)
                                                val shopkb = shopsize * 0.5624896334383812 / 1000
                                                if (shopkb < 200) {
                                                    setimagesize(350, 200, img_npshop!!)
                                                } else {
                                                    toastValidationMessagenew(this@NPEditeProfile, "Shop image size should not more than 200 kb ", R.drawable.nperror)
                                                    shopBase64Str = ""
                                                    shopExt = ""
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        } else {
                                            toastValidationMessagenew(this@NPEditeProfile, "Support Only Image Formats(JPG,PNG)", R.drawable.nperror)
                                        }
                                    }
                                })
                                .setImageName("ShopImage")
                                .setImageFolderName(resources.getString(R.string.app_name))
                                .setCropScreenColor(Color.CYAN)
                                .setOnPermissionRefusedListener(object :
                                    NPPickerBuilder.onPermissionRefusedListener {
                                    override fun onPermissionRefused() {
                                    }
                                }).start()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            toastValidationMessagenew(
                                this,
                                resources.getString(R.string.nperror_occured),
                                R.drawable.nperror
                            )
                        }
                    }
                }
            } else {
                // Gallery path. Each branch here mirrors the camera branch above, except for the
                // picker argument. Size limits, quality and field names have to be changed in both
                // places.
                when (imageSlot) {
                    "pancard" -> try {
                        NPPickerBuilder(this, 0)
                            .setOnImageReceivedListener(object : NPPickerBuilder.onImageReceivedListener {
                                override fun onImageReceived(imageUri: Uri?) {
                                    if (imageUri.toString().contains(".jpg") || imageUri.toString()
                                            .contains(
                                                ".jpeg"
                                            ) || imageUri.toString().contains(".png")
                                    ) {
                                        try {
                                            // As on the camera path, a file that cannot be opened
                                            // or decoded throws inside this try, so the slot keeps
                                            // its previous bitmap and string.
                                            val bitmap = contentResolver.openInputStream(imageUri!!).use { BitmapFactory.decodeStream(it) }
                                            panbitmap = getResizedBitmap(bitmap!!, 200)
                                            img_nppancard!!.setImageBitmap(panbitmap)
                                            if (imageUri.toString().contains(".png")) {
                                                panExt = "png"
                                                panBase64Str = bitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40)!!
                                            } else {
                                                panExt = "jpg"
                                                panBase64Str = bitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40)!!
                                            }
                                            // The gallery path uses the same rounding, factor and
                                            // 200 limit as the camera path, so a given image is
                                            // accepted or rejected the same way whichever source
                                            // it came from.
                                            val pancardsize = 4 * ceil(panBase64Str.length.toDouble() / 3)
                                            val pancardkb = pancardsize * 0.5624896334383812 / 1000
                                            if (pancardkb < 200) {
                                                setimagesize(350, 200, img_nppancard!!)
                                            } else {
                                                toastValidationMessagenew(this@NPEditeProfile, "Pan image size should not more than 200 kb ", R.drawable.nperror)
                                                panBase64Str = ""
                                                panExt = ""
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    } else {
                                        toastValidationMessagenew(this@NPEditeProfile, "Support Only Image Formats(JPG,PNG)", R.drawable.nperror)
                                    }
                                }
                            })
                            .setImageName("PancardCard")
                            .setImageFolderName(resources.getString(R.string.app_name))
                            .setCropScreenColor(Color.CYAN)
                            .setOnPermissionRefusedListener(object : NPPickerBuilder.onPermissionRefusedListener {
                                override fun onPermissionRefused() {
                                }
                            }).start()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toastValidationMessagenew(this, e.message!!, R.drawable.nperror)
                    }
                    "aadhar" -> try {
                        NPPickerBuilder(this, 0)
                            .setOnImageReceivedListener(object : NPPickerBuilder.onImageReceivedListener {
                                override fun onImageReceived(imageUri: Uri?) {
                                    if (imageUri.toString().contains(".jpg") || imageUri.toString()
                                            .contains(
                                                ".jpeg"
                                            ) || imageUri.toString().contains(".png")
                                    ) {
                                        try {
                                            val bitmap = contentResolver.openInputStream(imageUri!!).use { BitmapFactory.decodeStream(it) }
                                            aadharbitmap = getResizedBitmap(bitmap!!, 200)
                                            img_npadharfront!!.setImageBitmap(aadharbitmap)
                                            if (imageUri.toString().contains(".png")) {
                                                aadharExt = "png"
                                                aadharBase64Str =bitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40)!!
                                            } else {
                                                aadharExt = "jpg"
                                                aadharBase64Str =bitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40)!!
                                            }
                                            val aadharsize = 4 * ceil(aadharBase64Str.length.toDouble() / 3)
                                            val aadharkb = aadharsize * 0.5624896334383812 / 1000
                                            if (aadharkb < 200) {
                                                setimagesize(350, 200, img_npadharfront!!)
                                            } else {
                                                toastValidationMessagenew(this@NPEditeProfile, "Aadhaar front image size should not more than 200 kb ", R.drawable.nperror)
                                                aadharBase64Str = ""
                                                aadharExt = ""
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }else {
                                        toastValidationMessagenew(this@NPEditeProfile, "Support Only Image Formats(JPG,PNG)", R.drawable.nperror)
                                    }
                                }
                            })
                            .setImageName("AadharCard")
                            .setImageFolderName(resources.getString(R.string.app_name))
                            .setCropScreenColor(Color.CYAN)
                            .setOnPermissionRefusedListener(object : NPPickerBuilder.onPermissionRefusedListener {
                                override fun onPermissionRefused() {
                                }
                            }).start()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toastValidationMessagenew(this, resources.getString(R.string.nperror_occured), R.drawable.nperror)
                    }
                    "aadharback" -> try {
                        NPPickerBuilder(this, 0)
                            .setOnImageReceivedListener(object : NPPickerBuilder.onImageReceivedListener {
                                override fun onImageReceived(imageUri: Uri?) {
                                    if (imageUri.toString().contains(".jpg") || imageUri.toString()
                                            .contains(
                                                ".jpeg"
                                            ) || imageUri.toString().contains(".png")
                                    ) {
                                        try {
                                            val bitmap = contentResolver.openInputStream(imageUri!!).use { BitmapFactory.decodeStream(it) }
                                            aadharbackbitmap = getResizedBitmap(bitmap!!, 200)
                                            img_npadharback!!.setImageBitmap(aadharbackbitmap)
                                            if (imageUri.toString().contains(".png")) {
                                                aadharbackExt = "png"
                                                aadharbackBase64Str =bitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40)!!
                                            } else {
                                                aadharbackExt = "jpg"
                                                aadharbackBase64Str =bitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40)!!
                                            }
                                            val aadharsize = 4 * ceil(aadharbackBase64Str.length.toDouble() / 3)
                                            val aadharkb = aadharsize * 0.5624896334383812 / 1000
                                            if (aadharkb < 200) {
                                                setimagesize(350, 200, img_npadharback!!)
                                            } else {
                                                toastValidationMessagenew(this@NPEditeProfile, "Aadhaar back image size should not more than 200 kb ", R.drawable.nperror)
                                                aadharbackBase64Str = ""
                                                aadharbackExt = ""
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                    else {
                                        toastValidationMessagenew(this@NPEditeProfile, "Support Only Image Formats(JPG,PNG)", R.drawable.nperror)
                                    }
                                }
                            })
                            .setImageName("AadharBackCard")
                            .setImageFolderName(resources.getString(R.string.app_name))
                            .setCropScreenColor(Color.CYAN)
                            .setOnPermissionRefusedListener(object : NPPickerBuilder.onPermissionRefusedListener {
                                override fun onPermissionRefused() {
                                }
                            }).start()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toastValidationMessagenew(this, resources.getString(R.string.nperror_occured), R.drawable.nperror)
                    }
                    "shop" -> try {
                        NPPickerBuilder(this, 0)
                            .setOnImageReceivedListener(object : NPPickerBuilder.onImageReceivedListener {
                                override fun onImageReceived(imageUri: Uri?) {
                                    if (imageUri.toString().contains(".jpg") || imageUri.toString()
                                            .contains(
                                                ".jpeg"
                                            ) || imageUri.toString().contains(".png")
                                    ) {
                                        try {
                                            val bitmap = contentResolver.openInputStream(imageUri!!).use { BitmapFactory.decodeStream(it) }
                                            shopbitmap = getResizedBitmap(bitmap!!, 200)
                                            img_npshop!!.setImageBitmap(shopbitmap)
                                            if (imageUri.toString().contains(".png")) {
                                                shopExt = "png"
                                                shopBase64Str =bitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40)!!
                                            } else {
                                                shopExt = "jpg"
                                                shopBase64Str =bitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40)!!
                                            }
                                            val shopsize = 4 * ceil(shopBase64Str.length.toDouble() / 3)
                                            val shopkb = shopsize * 0.5624896334383812 / 1000
                                            if (shopkb < 200) {
                                                setimagesize(350, 200, img_npshop!!)
                                            } else {
                                                toastValidationMessagenew(this@NPEditeProfile, "Shop image size should not more than 200 kb ", R.drawable.nperror)
                                                shopBase64Str = ""
                                                shopExt = ""
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                    else {
                                        toastValidationMessagenew(this@NPEditeProfile, "Support Only Image Formats(JPG,PNG)", R.drawable.nperror)
                                    }
                                }
                            })
                            .setImageName("ShopImage")
                            .setImageFolderName(resources.getString(R.string.app_name))
                            .setCropScreenColor(Color.CYAN)
                            .setOnPermissionRefusedListener(object : NPPickerBuilder.onPermissionRefusedListener {
                                override fun onPermissionRefused() {
                                }
                            }).start()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toastValidationMessagenew(this, resources.getString(R.string.nperror_occured), R.drawable.nperror)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Runs for every permission request this activity makes, all of which use code 1. It does not
     * look at requestCode or grantResults; it just calls getlocation, which acts only when both
     * location permissions are already granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        getlocation()
    }
    /**
     * Returns true only if every listed permission is granted. An empty array returns true.
     */
    private fun NPhasPermissions(
        npEditeProfile: NPEditeProfile,
        permissions: Array<String>
    ): Boolean {
        // Checks each permission in array order and stops at the first one not granted. For the
        // camera list CAMERA comes first, so a denied camera returns false without checking
        // storage.
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Records the last known location through the inherited setters when both fine and coarse
     * location are granted. It never requests location permissions itself.
     */
    private fun getlocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==  PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==  PackageManager.PERMISSION_GRANTED
        ) {
            val mLocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val criteria = Criteria()
            // The criteria ask for coarse accuracy and no monetary cost. Passing enabledOnly false
            // to getBestProvider lets it return a provider that is currently disabled.
            criteria.accuracy = Criteria.ACCURACY_COARSE
            criteria.isCostAllowed = false
            val provider = mLocationManager.getBestProvider(criteria, false)
            // Getting Current Location
            val location = mLocationManager.getLastKnownLocation(provider!!)
            // getLastKnownLocation returns a cached fix or null. No fresh location is requested,
            // so the values stored below can be old.
            if (location != null) {
                val latitude = location
                    .latitude
                val longitude = location.longitude
                val accuracy = location.accuracy
                // Values are stored as text; latitude 12.9716 becomes "12.9716" and accuracy 20.0f
                // becomes "20.0".
                setLatitude("" + latitude)
                setLongitude("" + longitude)
                setGeoaccuracy("" + accuracy)
            } else {
                // With no known location only the permission list is replaced. No request is made
                // here, and the three setters are not called.
                mStringArray = arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION)

            }
        }
    }

    /**
     * Compresses the whole bitmap into memory and returns it as Base64 text. Quality runs from 0
     * to 100 and is ignored for PNG. Base64.DEFAULT wraps lines every 76 characters, so the result
     * contains newline characters; callers apply !! to the returned encodeToString result.
     */
    fun bitmapToBase64(image: Bitmap, compressFormat: Bitmap.CompressFormat?, quality: Int): String? {
        val byteArrayOutputStream = ByteArrayOutputStream()
        image.compress(compressFormat, quality, byteArrayOutputStream)
        val byteArray: ByteArray = byteArrayOutputStream.toByteArray()
        return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }

    /**
     * Fills the form from the agent-info reply. STCODE 0 means STMSG is a JSON object with the
     * agent fields; any other code means STMSG is error text, shown as a toast. A thrown exception
     * is caught and printed, and the form keeps whatever was set up to that point.
     */
    private fun setEditprofileResponse(jsonObject: JSONObject?) {
        try {
            if (jsonObject!!.getString("STCODE") == "0"){
                // All thirteen keys are required. getString throws JSONException at the first
                // absent one, and since all reads come before the setText calls, no view is
                // updated in that case.
                val agentInfo = jsonObject.getJSONObject("STMSG")
                edit_firm = agentInfo.getString("FRNM")
                edit_agentcde = agentInfo.getString("AGTCD")
                edit_aname = agentInfo.getString("AGTNM")
                edit_mobno = agentInfo.getString("MOBNO")
                edit_address = agentInfo.getString("ADD")
                edit_State = agentInfo.getString("STTID")
                edit_city = agentInfo.getString("CITY")
                edit_pincode = agentInfo.getString("PINCD")
                edit_panno = agentInfo.getString("PANNO")
                edit_aadharno = agentInfo.getString("ADRNO")
                edit_agentstatus = agentInfo.getString("STATUS")
                edit_kycstatus = agentInfo.getString("KYCST")
                edit_kycmsg = agentInfo.getString("KYCSTMSG")

                // Mobile number and agent code are shown here, but the save handler never reads
                // them back, so they are display-only. edit_agentstatus is loaded but not shown.
                findViewById<EditText>(R.id.npeditpro_fname).setText(edit_firm)
                findViewById<EditText>(R.id.npeditpro_agentname).setText(edit_aname)
                findViewById<EditText>(R.id.npeditpro_agentcode).setText(edit_agentcde)
                findViewById<EditText>(R.id.npeditpro_address1).setText(edit_address)
                findViewById<EditText>(R.id.npet_walletmobile).setText(edit_mobno)
                findViewById<EditText>(R.id.edt_nppancard).setText(edit_panno)
                findViewById<EditText>(R.id.edt_npaadharno).setText(edit_aadharno)
                findViewById<EditText>(R.id.edt_nppincode).setText(edit_pincode)
                // KYC status 1 locks the screen: KYCSTMSG appears as a success toast, both buttons
                // are hidden, and every field and the spinner are disabled, so no update can be
                // sent. Any other status, including empty, shows the buttons, and a non-empty
                // status shows KYCSTMSG as an error toast.
                if (edit_kycstatus == "1") {
                    if (edit_kycstatus != "") {
                        toastValidationMessagenew(this, edit_kycmsg, R.drawable.npsuccess)
                    }
                    findViewById<Button>(R.id.npbtn_kyc).setVisibility(View.GONE)
                    findViewById<Button>(R.id.btn_npeditpro).setVisibility(View.GONE)
                    findViewById<EditText>(R.id.npeditpro_fname).setEnabled(false)
                    findViewById<EditText>(R.id.npeditpro_agentname).setEnabled(false)
                    findViewById<EditText>(R.id.npeditpro_agentcode).setEnabled(false)
                    findViewById<EditText>(R.id.npeditpro_address1).setEnabled(false)
                    findViewById<EditText>(R.id.npet_walletmobile).setEnabled(false)
                    findViewById<EditText>(R.id.edt_nppancard).setEnabled(false)
                    findViewById<EditText>(R.id.edt_npaadharno).setEnabled(false)
                    findViewById<EditText>(R.id.edt_nppincode).setEnabled(false)
                    spinnerstate!!.isEnabled = false
                }
                else {
                    if (edit_kycstatus != "") {
                        toastValidationMessagenew(this, edit_kycmsg, R.drawable.nperror)
                    }

                    findViewById<Button>(R.id.npbtn_kyc).setVisibility(View.VISIBLE)
                    findViewById<Button>(R.id.btn_npeditpro).setVisibility(View.VISIBLE)

                }
                // Runs for both KYC outcomes and comes last, so a non-numeric STTID throws
                // NumberFormatException only after the form is filled and the buttons are set.
                // STTID is treated as a position: 5 selects the sixth entry of npstateOption.
                spinnerstate!!.setSelection(edit_State.toInt())
            }
            else{
                toastValidationMessagenew(this, jsonObject.getString("STMSG"), R.drawable.nperror)
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Scales the longer side to maxSize and the other side by the aspect ratio, truncated to whole
     * pixels. 4000x3000 gives ratio 1.333 and 200x150; 3000x4000 gives 150x200; a square takes the
     * else branch and becomes 200x200. Smaller images are scaled up to maxSize as well.
     */
    fun getResizedBitmap(image: Bitmap, maxSize: Int): Bitmap {
        val width: Int
        val height: Int
        // A very narrow image, such as 1x500, truncates its short side to 0.
        // Bitmap.createScaledBitmap rejects a zero size with an exception, which callMethod
        // catches before the slot's bitmap is assigned.
        val bitmapRatio = image.width.toFloat() / image.height.toFloat()
        if (bitmapRatio > 1) {
            width = maxSize
            height = (width / bitmapRatio).toInt()
        } else {
            height = maxSize
            width = (height * bitmapRatio).toInt()
        }
        return Bitmap.createScaledBitmap(image, width, height, true)
    }

    /**
     * Returns the bitmap's allocated bytes in whole KiB, rounded down, and does not use key. A
     * 200x150 bitmap at 4 bytes per pixel is 120000 bytes, which gives 117.
     */
    protected fun sizeOf(key: Int?, bitmap: Bitmap): Int {
        return bitmap.byteCount / 1024
    }

    /**
     * After super.onBackPressed, NPHomePage is started with a left-to-right slide, the reverse of
     * the animation used after a successful update.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, NPHomePage::class.java))
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }
}
