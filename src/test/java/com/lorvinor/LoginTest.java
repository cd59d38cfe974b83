/*
 * Checks login through the launcher screen. A valid retailer login fills the session and opens
 * home with the firm as its title. A wrong password shows the backend's message, starts nothing
 * and leaves the firm empty. An empty field is refused locally with a toast, and no screen
 * follows.
 */
package com.lorvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.allmodulelib.BeansLib.ResponseString;
import com.lorvinor.dashboard.HomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppFlow {

    @Test
    public void loginFillsTheSessionAndOpensHomeWithTheFirmAsTitle() {
        HomePage home = home(RETAILER, RETAILER_PWD);
        assertEquals("Sharma Telecom", home.getSupportActionBar().getTitle().toString());
        assertEquals(RETAILER, ResponseString.getMobno());
        // The retailer's level comes from the login reply stored in the session.
        assertEquals("5", ResponseString.getRTLevel());
    }

    @Test
    public void refusedLoginShowsTheBackendMessageAndStaysOnTheLauncher() {
        Activity login = submitLogin(RETAILER, "wrong");
        waitFor(() -> toast() != null);
        assertEquals("Invalid mobile number or password", toast());
        assertNull(startedScreen(login));
        // The firm stays empty because clearSession reset it and a refused login doesn't fill it.
        assertEquals("", ResponseString.getFirm());
    }

    @Test
    public void emptyFieldSendsNothing() {
        Activity login = submitLogin("", RETAILER_PWD);
        assertEquals("Please enter mobile number and password", toast());
        // Settling gives any request time to answer, yet still no screen may start.
        settle();
        assertNull(startedScreen(login));
    }
}
