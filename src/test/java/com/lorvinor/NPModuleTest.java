/*
 * Drives the NP module screens opened from NPHomePage: the transaction screen working with the
 * SDK's transaction activity, the edit profile form with its KYC picture upload, and back
 * navigation. open() clicks a button on NPHomePage and builds the screen from the intent it
 * started, so each screen runs as a fresh activity. A transaction follows a fixed order: choose
 * the type, enter an amount, proceed, confirm the dialog, run the SDK activity on the started
 * intent, and feed its result back with receiveResult. The profile tests expect the backend to
 * keep an update for the next load in the same run.
 */
package com.lorvinor;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.finopaytech.finosdk.activity.MainTransactionActivity;
import com.nornenix.BeansLib.ResponseString;
import com.nornenix.FinoMATM;
import com.nornenix.NPEditeProfile;
import com.nornenix.NPHomePage;
import com.nornenix.NPPickerActivity;
import com.nornenix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class NPModuleTest extends AppFlow {

    static <T extends Activity> T open(NPHomePage np, int button, Class<T> screen) {
        np.findViewById(button).performClick();
        // setup() creates the screen from the started intent, so the intent's extras reach it.
        return Robolectric.buildActivity(screen, nextStarted(np)).setup().get();
    }

    static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Chooses the transaction type and amount, proceeds and confirms: the device screen is started. */
    static Intent startTransaction(FinoMATM fino, int type, String amount) {
        ((RadioGroup) fino.findViewById(R.id.rg_trans_type)).check(type);
        // A null amount leaves the field as the chosen type set it, for example 0 for balance
        // enquiry.
        if (amount != null) {
            setText(fino, R.id.npet_amount, amount);
        }
        fino.findViewById(R.id.npbtn_proceed).performClick();
        // Confirming the dialog is what starts the device screen.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        return nextStarted(fino);
    }

    /** Runs the device stand-in on the request and hands its answer back; returns the result dialog. */
    static String completeOnDevice(FinoMATM fino, Intent device) {
        // The SDK activity runs on the exact intent the transaction screen started and finishes by
        // itself. Its result intent is then handed back as the result for that request.
        Activity sdk = Robolectric.buildActivity(MainTransactionActivity.class, device).setup().get();
        waitFor(sdk::isFinishing);
        shadowOf(fino).receiveResult(device, Activity.RESULT_OK, shadowOf(sdk).getResultIntent());
        // The result dialog is recognised by its Transaction Id: TR prefix, so any other dialog
        // shown meanwhile doesn't end the wait.
        waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("Transaction Id: TR"));
        return dialogMessage();
    }

    @Test
    public void npHomeKeepsTheSessionAndOpensTheNpScreens() {
        NPHomePage np = npHome(SHOP, SHOP_PWD);
        // NPHomePage is expected to have copied the host's extras into the NP state.
        assertFalse(ResponseString.sessionkey.isEmpty());
        assertEquals(np.getString(R.string.np_url), ResponseString.npurl);
        assertEquals("#20347a", ResponseString.getNpcolour());
        np.findViewById(R.id.npbtn_matm).performClick();
        assertEquals(FinoMATM.class.getName(), nextStarted(np).getComponent().getClassName());
        np.findViewById(R.id.npbtn_profile).performClick();
        assertEquals(NPEditeProfile.class.getName(), nextStarted(np).getComponent().getClassName());
        // Back on NP home finishes it, which hands control back to the host app.
        np.onBackPressed();
        assertTrue(np.isFinishing());
    }

    @Test
    public void cashWithdrawalRunsThroughTheDeviceAndShowsTheTransaction() {
        FinoMATM fino = open(npHome(RETAILER, RETAILER_PWD), R.id.npbtn_matm, FinoMATM.class);
        Intent device = startTransaction(fino, R.id.rb_cw, "500");
        // HeaderData is expected to be sent on one line.
        assertFalse(device.getStringExtra("HeaderData").contains("\n"));
        String details = completeOnDevice(fino, device);
        // The card number is expected to show only its last four digits.
        assertTrue(details, details.contains("Card No. : XXXXXXXXXXXX4321"));
        assertTrue(details, details.endsWith("Transaction Msg : Cash Withdrawal successful"));
    }

    @Test
    public void balanceEnquirySendsAmountZero() {
        FinoMATM fino = open(npHome(RETAILER, RETAILER_PWD), R.id.npbtn_matm, FinoMATM.class);
        ((RadioGroup) fino.findViewById(R.id.rg_trans_type)).check(R.id.rb_be);
        assertEquals("0", text(fino, R.id.npet_amount));
        assertFalse(fino.findViewById(R.id.npet_amount).isEnabled());
        String details = completeOnDevice(fino, startTransaction(fino, R.id.rb_be, null));
        assertTrue(details, details.endsWith("Transaction Msg : Balance Enquiry successful"));
    }

    @Test
    public void amountChecksRefuseBeforeAndAtTheBackend() {
        FinoMATM fino = open(npHome(RETAILER, RETAILER_PWD), R.id.npbtn_matm, FinoMATM.class);
        // Proceeding with no type chosen is refused before the amount is checked.
        fino.findViewById(R.id.npbtn_proceed).performClick();
        assertEquals("Please select Transaction Type!", toast());
        ((RadioGroup) fino.findViewById(R.id.rg_trans_type)).check(R.id.rb_cw);
        // An empty amount and 0 are both refused locally with the same message, before any dialog.
        for (String amount : new String[]{"", "0"}) {
            setText(fino, R.id.npet_amount, amount);
            fino.findViewById(R.id.npbtn_proceed).performClick();
            assertEquals(fino.getString(R.string.nppls_amt), toast());
        }
        // 20000 passes the local check, but the backend refuses it after confirmation, so no
        // device screen starts.
        setText(fino, R.id.npet_amount, "20000");
        fino.findViewById(R.id.npbtn_proceed).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Invalid amount".equals(toast()));
        assertTrue(startedScreen(fino) == null);
    }

    @Test
    public void deviceFailuresAreReportedOrShown() {
        FinoMATM fino = open(npHome(RETAILER, RETAILER_PWD), R.id.npbtn_matm, FinoMATM.class);
        Intent device = startTransaction(fino, R.id.rb_cw, "100");
        // Only the part of ErrorDtls before the first | is shown: Card removed|Try again gives
        // Transaction failed: Card removed.
        shadowOf(fino).receiveResult(device, Activity.RESULT_OK, new Intent().putExtra("ErrorDtls", "Card removed|Try again"));
        waitFor(() -> "Transaction failed: Card removed".equals(toast()));

        // empty error details, and no data at all, are reported as such
        for (Intent empty : new Intent[]{new Intent().putExtra("ErrorDtls", ""), null}) {
            // The toast count proves a new toast appeared. In the second round the previous toast
            // already has the same text, so a text check alone would pass at once.
            int shown = ShadowToast.shownToastCount();
            shadowOf(fino).receiveResult(startTransaction(fino, R.id.rb_cw, "100"), Activity.RESULT_OK, empty);
            waitFor(() -> ShadowToast.shownToastCount() > shown && "Transaction failed: Empty Data".equals(toast()));
        }

        // The first request is reused. DeviceConnectionDtls is split at | into the Status and
        // Details lines of an info dialog.
        shadowOf(fino).receiveResult(device, Activity.RESULT_OK, new Intent()
                .putExtra("DeviceConnectionDtls", "Switch not reachable|connectionError"));
        assertEquals("Status : Switch not reachable\nDetails : connectionError", dialogMessage());
        assertEquals(fino.getString(R.string.STR_INFO), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void profileLoadFillsTheFormAndKycApprovalLocksIt() {
        NPEditeProfile profile = open(npHome(RETAILER, RETAILER_PWD), R.id.npbtn_profile, NPEditeProfile.class);
        // The form is filled by a backend call, so the first name is polled until it arrives.
        waitFor(() -> !text(profile, R.id.npeditpro_fname).isEmpty());
        assertEquals("Sharma Telecom", text(profile, R.id.npeditpro_fname));
        assertEquals("12 Market Road", text(profile, R.id.npeditpro_address1));
        // The state spinner is expected to select the state named in the loaded profile.
        assertEquals("Maharashtra", ((Spinner) profile.findViewById(R.id.sp_npState)).getSelectedItem());
        // A retailer with KYC pending sees a toast and keeps the update button.
        assertEquals("KYC pending", toast());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_npeditpro).getVisibility());

        // The distributor's KYC is approved, so the update and KYC buttons are hidden and the
        // fields disabled.
        NPEditeProfile locked = open(npHome(DISTRIBUTOR, DISTRIBUTOR_PWD), R.id.npbtn_profile, NPEditeProfile.class);
        waitFor(() -> !text(locked, R.id.npeditpro_fname).isEmpty());
        assertEquals(View.GONE, locked.findViewById(R.id.btn_npeditpro).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.npbtn_kyc).getVisibility());
        assertFalse(locked.findViewById(R.id.npeditpro_address1).isEnabled());
        assertFalse(locked.findViewById(R.id.sp_npState).isEnabled());
    }

    @Test
    public void profileUpdateNeedsFirmAndAddressAndIsKeptByTheBackend() {
        NPHomePage np = npHome(SHOP, SHOP_PWD);
        NPEditeProfile profile = open(np, R.id.npbtn_profile, NPEditeProfile.class);
        waitFor(() -> !text(profile, R.id.npeditpro_fname).isEmpty());
        // Validation checks the firm first, then the address, each with its own toast. Nothing is
        // sent while either is empty.
        setText(profile, R.id.npeditpro_fname, "");
        profile.findViewById(R.id.btn_npeditpro).performClick();
        assertEquals(profile.getString(R.string.plsenterfname), toast());
        setText(profile, R.id.npeditpro_fname, "Gupta Mobiles");
        setText(profile, R.id.npeditpro_address1, "");
        profile.findViewById(R.id.btn_npeditpro).performClick();
        assertEquals(profile.getString(R.string.plsenteradres), toast());

        // The address holds &, < and >. These must survive the XML escaping in CommonWebservice
        // and come back unchanged on reload.
        setText(profile, R.id.npeditpro_address1, "Shop 4 & 5, <New Road>");
        profile.findViewById(R.id.btn_npeditpro).performClick();
        waitFor(() -> "Profile updated successfully".equals(dialogMessage()));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the success dialog starts NPHomePage with backpage=home.
        assertEquals("home", nextStarted(profile).getStringExtra("backpage"));
        NPEditeProfile reloaded = open(np, R.id.npbtn_profile, NPEditeProfile.class);
        waitFor(() -> "Shop 4 & 5, <New Road>".equals(text(reloaded, R.id.npeditpro_address1)));
    }

    @Test
    public void profileUpdateRefusedByTheBackendShowsItsMessage() {
        NPEditeProfile locked = open(npHome(DISTRIBUTOR, DISTRIBUTOR_PWD), R.id.npbtn_profile, NPEditeProfile.class);
        waitFor(() -> !text(locked, R.id.npeditpro_fname).isEmpty());
        // The update button is hidden for the locked profile but is still clicked directly, to
        // check the backend's own refusal.
        locked.findViewById(R.id.btn_npeditpro).performClick();
        waitFor(() -> "KYC is approved: the profile can't be changed".equals(toast()));
    }

    /** Taps the KYC slot, chooses the gallery and returns the given picture from it. */
    static void pickFromGallery(NPEditeProfile profile, Dialog kyc, int slot, File picture) {
        // The slot opens a chooser whose item 1 is the gallery. The picker screen is then built
        // from the intent the profile started.
        kyc.findViewById(slot).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        NPPickerActivity picker = Robolectric.buildActivity(NPPickerActivity.class, nextStarted(profile)).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The picture's file Uri ends in .png, which leads the picker to save it with the png
        // extension.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(picker.isFinishing());
    }

    static File noisePng(int size) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The generator is seeded with the size, so each size gives the same pixels every run. OR
        // with 0xFF000000 sets full alpha, so every pixel is opaque. Random noise keeps PNG from
        // compressing it much, so the file grows with the side.
        Random random = new Random(size);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                bitmap.setPixel(x, y, random.nextInt() | 0xFF000000);
            }
        }
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void kycPictureIsSavedPreviewedAndEncodedUnlessOver200Kb() throws IOException {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        NPEditeProfile profile = open(npHome(SHOP, SHOP_PWD), R.id.npbtn_profile, NPEditeProfile.class);
        profile.findViewById(R.id.npbtn_kyc).performClick();
        Dialog kyc = ShadowDialog.getLatestDialog();

        // A 40-pixel square is 40 × 40 × 4 = 6400 bytes raw, well under 200 KB, so it is accepted.
        pickFromGallery(profile, kyc, R.id.proof_nppancard_image, noisePng(40));
        assertEquals("png", profile.getPanExt());
        assertFalse(profile.getPanBase64Str().isEmpty());
        // The picked file is expected under the picker folder and name the profile chose, in the
        // app's pictures directory, with a preview 350 wide.
        assertTrue(new File(profile.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Lorvinor/PancardCard.png").exists());
        assertEquals(350, kyc.findViewById(R.id.proof_nppancard_image).getLayoutParams().width);

        // A 500-pixel square is 1,000,000 bytes raw and barely compresses, so it is over 200 KB.
        // It is refused with a toast, and the earlier Base64 is cleared rather than kept.
        pickFromGallery(profile, kyc, R.id.proof_nppancard_image, noisePng(500));
        assertEquals("Pan image size should not more than 200 kb ", toast());
        assertEquals("", profile.getPanBase64Str());
    }

    @Test
    public void backFromTheNpScreensReturnsToNpHome() {
        NPHomePage np = npHome(SHOP, SHOP_PWD);
        FinoMATM fino = open(np, R.id.npbtn_matm, FinoMATM.class);
        // Back on the transaction screen starts NPHomePage with backpage=home.
        fino.onBackPressed();
        Intent back = nextStarted(fino);
        assertEquals(NPHomePage.class.getName(), back.getComponent().getClassName());
        assertEquals("home", back.getStringExtra("backpage"));

        NPEditeProfile profile = open(np, R.id.npbtn_profile, NPEditeProfile.class);
        profile.onBackPressed();
        // Back on the profile screen finishes it and also starts NPHomePage.
        assertTrue(profile.isFinishing());
        assertEquals(NPHomePage.class.getName(), nextStarted(profile).getComponent().getClassName());
    }
}
