/*
 * Starts the app's launcher activity under Robolectric the way a home screen would, for
 * HomeActivityTest to use and for its own start case, which prints what the started screen shows.
 */
package com.selvarix.easeticket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// The start: does the launcher's part of the phone, with Robolectric as the phone.
// Run by the README's start command; its name keeps it out of the plain test run.
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    // Resolves the MAIN/LAUNCHER activity from the manifest and starts it with that intent
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Returns null if no launcher activity is declared, and then the next line throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Starting with the same intent that named the class gives the activity exactly what a
        // home screen would send; setup() runs it through create, start and resume.
        return Robolectric.buildActivity(activity, intent).setup();
    }

    @Test
    public void start() throws ClassNotFoundException {
        Activity home = launch().get();
        // Prints the URL the WebView was asked to load, then each bottom button's label.
        System.out.println("WebView: " + shadowOf((WebView) home.findViewById(R.id.wap)).getLastLoadedUrl());
        for (int id : new int[] {R.id.btnHome, R.id.btnCinema, R.id.btnEvent, R.id.btnUser})
            System.out.println("Button: " + ((Button) home.findViewById(id)).getText());
    }
}
