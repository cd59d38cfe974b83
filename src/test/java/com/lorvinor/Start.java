package com.lorvinor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.dashboard.HomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host: opens the launcher and prints what it shows. With
 * -Dmobile=… -Dpassword=… it logs in at the backend stand-in (started by the README's command)
 * and prints the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print(login);
        String mobile = System.getProperty("mobile");
        if (mobile == null) {
            return;
        }
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
        login.findViewById(R.id.btn_login).performClick();
        Intent next = null;
        for (int i = 0; i < 500 && next == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).peekNextStartedActivity();
        }
        if (next == null) {
            System.out.println("Toast: " + (ShadowToast.getLatestToast() == null ? "-" : ((TextView) ShadowToast.getLatestToast().getView()).getText()));
            return;
        }
        HomePage home = Robolectric.buildActivity(HomePage.class, next).setup().get();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(home);
    }

    private static void print(Activity activity) {
        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + bar.getTitle()
                + (bar.getSubtitle() == null ? "" : " | " + bar.getSubtitle()));
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                + (((TextView) view).getHint() == null ? "" : " hint \"" + ((TextView) view).getHint() + "\"") : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
