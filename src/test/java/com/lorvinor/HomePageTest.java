/*
 * Checks the home screen after login against the seeded accounts. It covers the title and balance
 * subtitle, the news ticker, the grid, the operator and state tables in the local database, and
 * the options menu per member type. It also covers recharge status, sign out and exit, the grid
 * entries that fetch an access key and open the NP module, location capture and the crash handler.
 * Each test logs in fresh through home(), because the session statics are cleared before every
 * test. Backend refusals are expected to appear as toasts that carry the backend's own message.
 */
package com.lorvinor;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.lorvinor.CrashingReport.ExceptionHandler;
import com.lorvinor.dashboard.BaseActivity;
import com.lorvinor.dashboard.HomePage;
import com.lorvinor.dashboard.NewsTickerActivity;
import com.nornenix.NPHomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends AppFlow {
    /**
     * These are both location permissions, in the order the second grid entry is expected to
     * request them.
     */
    static final String[] LOCATION = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};

    static String subtitle(HomePage home) {
        return home.getSupportActionBar().getSubtitle().toString();
    }

    /**
     * Rows are counted through the app's own DatabaseHelper, and try-with-resources closes the
     * cursor.
     */
    static int rows(HomePage home, String table) {
        try (Cursor cursor = new DatabaseHelper(home).getRecordList(table)) {
            return cursor.getCount();
        }
    }

    @Test
    public void retailerHomeShowsFirmBalanceNewsAndGridAndLoadsOperatorsAndStates() {
        HomePage home = home(SHOP, SHOP_PWD);
        assertEquals("Gupta Mobiles", home.getSupportActionBar().getTitle().toString());
        assertEquals("Bal: 1200.00", subtitle(home));
        assertTrue(((TextView) home.findViewById(R.id.home_foter)).getText().toString().startsWith("Micro ATM cash withdrawal"));
        GridView grid = home.findViewById(R.id.gridView1);
        // The shop account gets two grid cells, and the second is labelled livefastag.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(home.getString(R.string.livefastag), grid.getAdapter().getItem(1));
        // The operator and state lists may still be loading after home() returns, so they are
        // polled: 3 operators and 8 states are expected from the seed.
        waitFor(() -> rows(home, DatabaseHelper.sqtable_OperatorList) == 3);
        waitFor(() -> rows(home, DatabaseHelper.sqtable_StateList) == 8);
        assertNotNull(optionsMenu(home).findItem(com.allmodulelib.R.id.action_recharge_status));
    }

    @Test
    public void distributorHomeGetsOnlySignOutAndNoOperatorList() {
        HomePage home = home(DISTRIBUTOR, DISTRIBUTOR_PWD);
        Menu menu = optionsMenu(home);
        // A distributor's menu lacks recharge status but still offers sign out.
        assertNull(menu.findItem(com.allmodulelib.R.id.action_recharge_status));
        assertNotNull(menu.findItem(R.id.action_signout));
        waitFor(() -> rows(home, DatabaseHelper.sqtable_StateList) == 8);
        // The state list still loads for a distributor, but the operator table is expected to stay
        // empty.
        assertEquals(0, rows(home, DatabaseHelper.sqtable_OperatorList));
    }

    @Test
    public void nonNumericMemberTypeShowsTheNumberFormatError() {
        home(SHOP, SHOP_PWD);
        // After a valid login, a member type that isn't a number makes a freshly created HomePage
        // show the number format toast.
        ResponseString.setMemberType("RT");
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        assertEquals(home.getString(com.allmodulelib.R.string.numberformaterror), toast());
    }

    @Test
    public void tickerTapOpensTheNewsAndBackReturnsHome() {
        HomePage home = home(SHOP, SHOP_PWD);
        home.findViewById(R.id.home_foter).performClick();
        Intent news = nextStarted(home);
        assertEquals(NewsTickerActivity.class.getName(), news.getComponent().getClassName());
        // Opening the news is expected to finish the home screen.
        assertTrue(home.isFinishing());
        NewsTickerActivity screen = Robolectric.buildActivity(NewsTickerActivity.class, news).setup().get();
        TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(BaseActivity.newsInfo, text.getText().toString());
        // Back from the news starts HomePage anew, since the old instance has finished.
        screen.onBackPressed();
        assertEquals(HomePage.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void tickerTapErrorShowsTheBackendMessage() {
        HomePage home = home(SHOP, SHOP_PWD);
        // Replacing the stored password makes the backend refuse the news request. Its message is
        // shown, and the home screen stays open.
        ResponseString.setSmspwd("stale");
        home.findViewById(R.id.home_foter).performClick();
        waitFor(() -> toast() != null);
        assertEquals("Invalid mobile number or password", toast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void rechargeStatusShowsTheLastRechargeAndRefreshesTheBalance() {
        HomePage home = home(RETAILER, RETAILER_PWD);
        // The subtitle is blanked first, so the later match proves the balance was written again
        // after the status call.
        home.getSupportActionBar().setSubtitle("");
        shadowOf(home).clickMenuItem(com.allmodulelib.R.id.action_recharge_status);
        waitFor(() -> dialogMessage() != null);
        assertEquals("Last recharge of Rs 299 to 9988776655 (Jio) on 16/12/2026: Pending", dialogMessage());
        // The pattern accepts any amount with two decimals, for example Bal: 1200.00, but not Bal:
        // 1200 or an empty subtitle.
        waitFor(() -> subtitle(home).matches("Bal: \\d+\\.\\d\\d"));
    }

    @Test
    public void rechargeStatusErrorShowsAToast() {
        HomePage home = home(SHOP, SHOP_PWD);
        // The shop account has no recharge in the seed, so the backend's message comes back as a
        // toast instead of a dialog.
        shadowOf(home).clickMenuItem(com.allmodulelib.R.id.action_recharge_status);
        waitFor(() -> toast() != null);
        assertEquals("No recharge found", toast());
    }

    @Test
    public void signOutAndExitClearTheSessionAndReturnToTheLauncher() {
        HomePage home = home(SHOP, SHOP_PWD);
        shadowOf(home).clickMenuItem(R.id.action_signout);
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // Sign out is expected to return to the launcher with the stored mobile number cleared.
        assertEquals("", ResponseString.getMobno());

        // A new login is needed here, because sign out cleared the session.
        home = home(SHOP, SHOP_PWD);
        home.onBackPressed();
        assertEquals("Do you want to exit?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // Exit is expected to clear the stored password as well and finish the home screen.
        assertEquals("", ResponseString.getSmspwd());
        assertTrue(home.isFinishing());
    }

    @Test
    public void gridEntryFetchesAnAccessKeyAndOpensTheNpModule() {
        HomePage home = home(SHOP, SHOP_PWD);
        // Tapping cell 0 first asks the backend for an access key, then starts NPHomePage with the
        // extras it reads: both keys, the np_url resource, the colour, and no service type for
        // this entry.
        tapGrid(home, 0);
        Intent np = nextStarted(home);
        assertEquals(NPHomePage.class.getName(), np.getComponent().getClassName());
        assertFalse(np.getStringExtra("sesionkey").isEmpty());
        assertFalse(np.getStringExtra("accesskey").isEmpty());
        assertEquals(home.getString(R.string.np_url), np.getStringExtra("URL"));
        assertEquals("#20347a", np.getStringExtra("Colour"));
        assertNull(np.getStringExtra("Sertype"));
    }

    @Test
    public void refusedAccessKeyShowsTheBackendMessage() {
        HomePage home = home(SHOP, SHOP_PWD);
        // A stale password makes the access key request fail, so the backend message is shown and
        // no screen starts.
        ResponseString.setSmspwd("stale");
        tapGrid(home, 0);
        waitFor(() -> toast() != null);
        assertEquals("Invalid mobile number or password", toast());
        assertNull(startedScreen(home));
    }

    @Test
    public void shortNotifyKeyAsksToTryAgainAndRenewsTheKey() {
        HomePage home = home(SHOP, SHOP_PWD);
        // A notify key of this form is expected to be refused before any request. A toast asks to
        // retry, the progress dialog is closed, and a key longer than 25 characters replaces it.
        // No screen starts even after the replies settle.
        ResponseString.setNotifyKey("abc--def");
        tapGrid(home, 0);
        assertEquals("Please try after some times", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ResponseString.getNotifyKey().length() > 25);
        settle();
        assertNull(startedScreen(home));
    }

    @Test
    public void fastagPageNeedsLocationThenOpensWithItsServiceType() {
        HomePage home = home(SHOP, SHOP_PWD);
        tapGrid(home, 1);
        // The first tap without location permission only requests both permissions, and nothing
        // starts.
        assertArrayEquals(LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        settle();
        assertNull(startedScreen(home));

        // With the permissions granted, the second entry opens NP with the service type FASTAG and
        // its own colour instead of the default.
        shadowOf(home.getApplication()).grantPermissions(LOCATION);
        tapGrid(home, 1);
        Intent np = nextStarted(home);
        assertEquals("FASTAG", np.getStringExtra("Sertype"));
        assertEquals("#ef755d", np.getStringExtra("Colour"));
    }

    @Test
    public void locationComesFromTheLastFixOrOneLiveFix() {
        // These are all the permissions home may ask for, so no request interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE,
                ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, POST_NOTIFICATIONS);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        for (String provider : manager.getAllProviders()) {
            // Every provider reports a last fix at latitude 18.52, so home is expected to take the
            // latitude from it at login.
            shadowOf(manager).setLastKnownLocation(provider, fix(18.52));
        }
        HomePage home = home(SHOP, SHOP_PWD);
        assertEquals("18.52", ResponseString.getLattitude());

        // With no last fix anywhere, tapping the second entry has to wait for one live update. The
        // simulated 19.07 fix is stored, and NP opens only after that.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setLastKnownLocation(provider, null);
        }
        tapGrid(home, 1);
        shadowOf(manager).simulateLocation(fix(19.07));
        waitFor(() -> "19.07".equals(ResponseString.getLattitude()));
        assertEquals(NPHomePage.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    /**
     * Only latitude varies between fixes. Longitude and accuracy stay fixed, so tests compare
     * latitude alone.
     */
    static Location fix(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(73.85);
        fix.setAccuracy(12);
        return fix;
    }

    @Test
    public void uncaughtExceptionIsReportedAndHandedOn() {
        // The JVM-wide handler is saved and restored in finally, so later tests keep the earlier
        // handler.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // A recording handler is installed before login. When the app installs its own handler,
        // that handler finds this one as the previous one and is expected to pass the crash on to
        // it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            home(SHOP, SHOP_PWD);
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            // Logging in and opening home is expected to have installed ExceptionHandler.
            assertTrue(installed instanceof ExceptionHandler);
            RuntimeException crash = new RuntimeException("crash");
            installed.uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), handedOn);
            // Besides being handed on, the crash is expected to be logged under the tag checked
            // here.
            assertFalse(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
