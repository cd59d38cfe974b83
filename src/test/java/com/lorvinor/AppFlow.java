/*
 * Shared base of the Robolectric flow tests. It starts the backend on port 8765 once per JVM,
 * clears the session statics before each test and lets pending replies arrive after it. The
 * helpers drive real screens through their views. submitLogin fills the login form. home() follows
 * the started intent into HomePage and waits for the news. npHome() then taps the first grid cell
 * and builds NPHomePage from the started intent. Replies arrive on other threads and post to the
 * paused main looper, so every wait alternates short sleeps with idling that looper.
 */
package com.lorvinor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.Constants;
import com.lorvinor.dashboard.BaseActivity;
import com.lorvinor.dashboard.HomePage;
import com.nornenix.NPHomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/** Runs the app's flows against the backend stand-in (stubs/server), started once per test JVM. */
public abstract class AppFlow {
    /**
     * These credentials must match accounts in the seed file loaded when the backend starts.
     */
    static final String RETAILER = "9876543210", RETAILER_PWD = "pass123";
    static final String DISTRIBUTOR = "9876500000", DISTRIBUTOR_PWD = "dist456";
    static final String SHOP = "9876511111", SHOP_PWD = "shop789";

    private static boolean backendStarted;

    @BeforeClass
    public static void startBackend() throws IOException {
        if (!backendStarted) {
            try {
                // A BindException means the port is taken. The flag is still set, and the tests
                // use whatever is already listening there.
                BackendStub.start(8765, Paths.get("stubs/server/seed.txt"));
            } catch (BindException alreadyRunning) {
                // the README's command started it
            }
            backendStarted = true;
        }
    }

    @Before
    public void clearSession() {
        // Session statics outlive activities across tests in one JVM, so they are reset here.
        // home() waits for newsInfo to become non-empty, which proves a fresh load only because it
        // is emptied here.
        ResponseString.clear();
        Constants.finalArray = null;
        BaseActivity.newsInfo = "";
    }

    /** Lets the replies of a test reach its own screens, not the next test's. */
    @After
    public void letRepliesArrive() {
        // Without this, a late reply from this test could land on the toasts or dialogs that the
        // next test reads.
        settle();
    }

    /**
     * This polls up to 1000 times with 5 ms sleeps, about 5 s plus looper time, and then fails the
     * test.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            idle(5);
        }
        fail("timed out");
    }

    static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Idling runs whatever the reply threads posted to the main thread during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the replies in flight arrive. */
    static void settle() {
        // This runs 60 rounds of 5 ms, roughly 300 ms, with no condition. It is used where a test
        // expects nothing further to happen.
        for (int i = 0; i < 60; i++) {
            idle(5);
        }
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // Toasts built by toastValidationMessagenew carry a TextView, which is read directly.
        // Toasts without a view are read from the shadow's recorded text.
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : ((TextView) toast.getView()).getText().toString();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that is not a progress dialog counts, so the please-wait dialog
        // never matches. A dialog without android.R.id.message also gives null.
        TextView message = dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The next screen started, passing over the permission requests; null if none was. */
    static Intent startedScreen(Activity activity) {
        Intent intent;
        do {
            // Each call consumes the intents it reads from the shadow's queue, so a screen that
            // has been checked once can't be found again.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    static Intent nextStarted(Activity activity) {
        // A one-slot array is used because the lambda can only capture effectively final locals.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = startedScreen(activity)) != null);
        return started[0];
    }

    static Menu optionsMenu(Activity activity) {
        // PopupMenu only supplies an empty Menu instance to pass to onCreateOptionsMenu.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static Activity submitLogin(String mobile, String password) {
        // setup() takes the login screen through create, start and resume, so its views exist and
        // their listeners are bound.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in from the launcher and opens the home screen it starts, with its lists loaded. */
    static HomePage home(String mobile, String password) {
        // The test waits for the first newsInfo and then settles. The other lists requested by the
        // home screen then have time to arrive before the test checks them.
        Intent home = nextStarted(submitLogin(mobile, password));
        HomePage page = Robolectric.buildActivity(HomePage.class, home).setup().get();
        waitFor(() -> !BaseActivity.newsInfo.isEmpty());
        settle();
        return page;
    }

    static void tapGrid(HomePage home, int position) {
        GridView grid = home.findViewById(R.id.gridView1);
        // This clicks the view the adapter builds for the position. In these tests, 0 is the NP
        // module entry and 1 is the entry labelled livefastag.
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    /** Logs in and opens the NP module from the home grid, as the app does. */
    static NPHomePage npHome(String mobile, String password) {
        HomePage home = home(mobile, password);
        tapGrid(home, 0);
        return Robolectric.buildActivity(NPHomePage.class, nextStarted(home)).setup().get();
    }
}
