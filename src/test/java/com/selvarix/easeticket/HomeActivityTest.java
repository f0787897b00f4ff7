/*
 * Drives HomeActivity under Robolectric and checks its behaviour through the shadows of the
 * WebView, the dialogs, the toasts, the system services and the application. Each case starts the
 * activity with Launcher and then feeds it network states, connectivity broadcasts, clicks, key
 * presses and WebView callbacks. Network state lives in the shadowed ConnectivityManager and is
 * changed before launch, between pause and resume, or before a dialog button is clicked, which are
 * the points where the tests expect the activity to check it. The helpers share the controller,
 * activity and webView fields, so launch() must run before any of them.
 */
package com.selvarix.easeticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

// What HomeActivity does, each case started from the launcher intent as the phone starts the app
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static final String HOME = "http://m.cinemaapp.example";
    /**
     * PAGES[i] is the page that BUTTONS[i] is expected to load, so the two arrays must keep the
     * same order; index 0 is the home page the activity loads on launch.
     */
    private static final String[] PAGES = {HOME, HOME + "/view/cinemas.jhtm", HOME + "/view/moviesws.jhtm", HOME + "/member/center.jhtm"};
    private static final int[] BUTTONS = {R.id.btnHome, R.id.btnCinema, R.id.btnEvent, R.id.btnUser};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept after launch so cases can step the activity's lifecycle further, through pause, resume
     * and destroy.
     */
    private ActivityController<? extends Activity> controller;
    private HomeActivity activity;
    private WebView webView;

    /**
     * The cast fails with ClassCastException if the manifest's launcher entry is some other
     * activity.
     */
    private void launch() throws ClassNotFoundException {
        controller = Launcher.launch();
        activity = (HomeActivity) controller.get();
        webView = activity.findViewById(R.id.wap);
    }

    /**
     * A null state clears the active network; any other state installs a Wi-Fi NetworkInfo whose
     * DetailedState is looked up by the same name, so CONNECTING maps to DetailedState.CONNECTING.
     */
    private void setNetwork(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(state == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /**
     * Offline means no active network at all, not one in the DISCONNECTED state.
     */
    private void setOnline(boolean online) {
        setNetwork(online ? NetworkInfo.State.CONNECTED : null);
    }

    /**
     * Null until the WebView has been asked to load a URL, which is how the offline launch shows
     * that nothing was loaded.
     */
    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    // Pages followed in the site, as the WebView's history
    private void visit(String... pages) {
        // Two pages leave the WebView one step it can go back, and after goBack() one step it can
        // go forward.
        for (String page : pages)
            shadowOf(webView).pushEntryToHistory(page);
    }

    /**
     * Fails unless the newest AlertDialog is showing with the no-connection title, and returns it
     * so the caller can press its buttons.
     */
    private AlertDialog noConnectionDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialogTitle), shadowOf(dialog).getTitle());
        return dialog;
    }

    private void broadcast(boolean noConnectivity) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The extra is added only for a lost connection; a bare CONNECTIVITY_ACTION stands for any
        // other change.
        app.sendBroadcast(noConnectivity ? intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true) : intent);
        // Idling the main looper delivers the broadcast to the registered receiver before this
        // returns; without it the dialog checks would run too early.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressBack() {
        // A full down-and-up pair is sent, as a real key press would be, so the check holds
        // whichever half the activity reacts to.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private int colour(int button) {
        // Throws ClassCastException if the button's background is not a plain ColorDrawable.
        return ((ColorDrawable) activity.findViewById(button).getBackground()).getColor();
    }

    @Test
    public void launchOnlineShowsTheHomePage() throws Exception {
        // No network is set here, so the launch relies on the connected network that Robolectric
        // reports by default.
        launch();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        for (int id : BUTTONS)
            assertSame(activity, shadowOf((View) activity.findViewById(id)).getOnClickListener());
        assertEquals(Color.rgb(23, 161, 233), colour(R.id.btnHome));
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
        assertEquals(HOME, lastUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNull(ShadowDialog.getLatestDialog());
        // Running the lifecycle down to destroy must remove the GPS listener registered at create,
        // or the last assertion fails.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void launchOfflineShowsTheNoConnectionDialog() throws Exception {
        setOnline(false);
        launch();
        AlertDialog dialog = noConnectionDialog();
        assertEquals(app.getString(R.string.dialogMessage), shadowOf(dialog).getMessage());
        assertEquals(android.R.drawable.ic_dialog_alert, shadowOf(dialog).getIconId());
        // Back cannot dismiss this dialog; only its buttons can.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(lastUrl());

        setOnline(true);
        // Once the network is back, the neutral button closes the dialog, and a bottom button then
        // loads its page as usual.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        activity.findViewById(R.id.btnCinema).performClick();
        assertEquals(PAGES[1], lastUrl());
    }

    @Test
    public void noConnectionDialogButtons() throws Exception {
        launch();
        // Leaves a forward step in the history, so the later retry is expected to go forward
        // rather than reload.
        visit(PAGES[0], PAGES[1]);
        webView.goBack();
        setOnline(false);
        broadcast(true);
        AlertDialog dialog = noConnectionDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Opening the Wi-Fi settings keeps the dialog up, and so does a retry while still offline.
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(dialog.isShowing());

        setOnline(true);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        assertFalse(dialog.isShowing());

        // After a button has loaded a page, the retry loads the home page instead of going
        // forward.
        activity.findViewById(R.id.btnCinema).performClick();
        broadcast(true);
        dialog = noConnectionDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(HOME, lastUrl());
        assertFalse(dialog.isShowing());

        broadcast(true);
        dialog = noConnectionDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets any work posted by the negative button run before checking that the dialog is gone
        // and the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeOnlineAfterTheDialogReloadsOrGoesForward() throws Exception {
        setOnline(false);
        launch();
        AlertDialog dialog = noConnectionDialog();
        // Going online between pause and resume must close the dialog and load the home page
        // without any button being pressed.
        controller.pause();
        setOnline(true);
        controller.resume();
        // Every dialog shown so far is checked, not just the latest, so none can be left open.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shown.isShowing());
        assertEquals(HOME, lastUrl());

        visit(PAGES[0], PAGES[1]);
        webView.goBack();
        controller.pause();
        setOnline(false);
        controller.resume();
        // Losing the network across a resume builds a new dialog rather than showing the first one
        // again.
        assertNotSame(dialog, noConnectionDialog());
        controller.pause();
        setOnline(true);
        controller.resume();
        // With a forward step left by goBack(), coming back online across a resume goes forward
        // once.
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void onlyALostConnectionBroadcastShowsTheDialog() throws Exception {
        launch();
        broadcast(false);
        assertNull(ShadowDialog.getLatestDialog());
        broadcast(true);
        noConnectionDialog();
    }

    @Test
    public void bottomButtonsLoadTheirPagesAndHighlight() throws Exception {
        launch();
        // The order 1, 2, 3, 0 ends on the home button, so every button, home included, is clicked
        // while another one is highlighted.
        for (int i : new int[] {1, 2, 3, 0}) {
            activity.findViewById(BUTTONS[i]).performClick();
            assertEquals(PAGES[i], lastUrl());
            for (int id : BUTTONS)
                assertEquals(id == BUTTONS[i] ? Color.rgb(23, 161, 233) : Color.rgb(23, 28, 32), colour(id));
        }
        // An offline click shows the dialog, loads nothing, since the last URL is still the home
        // page from the loop, and leaves the button unhighlighted.
        setOnline(false);
        activity.findViewById(R.id.btnUser).performClick();
        noConnectionDialog();
        assertEquals(HOME, lastUrl());
        assertEquals(Color.rgb(23, 28, 32), colour(R.id.btnUser));
    }

    @Test
    public void optionsMenu() throws Exception {
        launch();
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(4, menu.size());
        // The item with id action_help carries the menuExit title, and clicking it is what
        // finishes the activity.
        int[][] items = {{R.id.action_settings, R.string.action_settings}, {R.id.action_share, R.string.menuShare},
                {R.id.action_about, R.string.menuAbout}, {R.id.action_help, R.string.menuExit}};
        for (int i = 0; i < 4; i++) {
            assertEquals(items[i][0], menu.getItem(i).getItemId());
            assertEquals(app.getString(items[i][1]), menu.getItem(i).getTitle());
        }

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, share.getAction());
        assertEquals("smsto:", share.getDataString());
        // The share goes out as an SMS whose body ends with the download address.
        assertTrue(share.getStringExtra("sms_body").endsWith("http://www.cinemaapp.example/d.html"));

        shadowOf(activity).clickMenuItem(R.id.action_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.aboutUsTitle), shadowOf(about).getTitle());
        TextView message = about.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.aboutUsMessage), message.getText().toString());
        // 12sp is converted with the test display's metrics, so the comparison holds at any
        // density, within 0.01 px.
        float twelveSp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, app.getResources().getDisplayMetrics());
        assertEquals(twelveSp, message.getTextSize(), 0.01);
        assertEquals(Gravity.CENTER, message.getGravity());
        assertEquals("OK", about.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.action_help);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInTheWebElseExitsOnASecondPressWithinFiveSeconds() throws Exception {
        launch();
        visit(PAGES[0], PAGES[1]);
        // With history behind it, back goes back in the WebView and shows no exit toast.
        pressBack();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());

        // Now there is nothing left to go back to, so the first press only shows the exit toast.
        pressBack();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(app.getString(R.string.exitAppMsg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.lastPress -= 6000; // the first press was six seconds ago: the window has passed
        // Outside the window the press starts over with a new toast; the next press within the
        // window finishes the activity.
        pressBack();
        assertNotSame(toast, ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void pageLoadErrorGoesBackWhenItCanAndShowsTheDialog() throws Exception {
        launch();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // With no history there is nothing to go back to, so only the dialog appears; the
        // deprecated four-argument callback is the one called, hence the suppression.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", PAGES[1]);
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        noConnectionDialog();

        visit(PAGES[0], PAGES[1]);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", PAGES[2]);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        noConnectionDialog();
    }

    @Test
    public void progressBarShowsWhileAPageLoads() throws Exception {
        launch();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        ProgressBar bar = activity.findViewById(R.id.pb);
        // Progress of 100 hides the bar; anything lower shows it with that value, so 40 gives a
        // visible bar at 40.
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void geolocationIsGrantedToTheAppsOwnSiteOnlyAndNeverRetained() throws Exception {
        launch();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        boolean[] answer = new boolean[2];
        chrome.onGeolocationPermissionsShowPrompt(HOME + "/", (origin, allow, retain) -> { answer[0] = allow; answer[1] = retain; });
        assertTrue(answer[0]);
        assertFalse(answer[1]);
        // answer[0] is still true from the first prompt, so the case passes only if this callback
        // is actually invoked with a denial.
        chrome.onGeolocationPermissionsShowPrompt("http://other.example/", (origin, allow, retain) -> answer[0] = allow);
        assertFalse(answer[0]);
    }

    @Test
    public void isOnlineWhenConnectedOrConnecting() throws Exception {
        launch();
        // CONNECTING already counts as online; DISCONNECTED and no network at all do not.
        setNetwork(NetworkInfo.State.CONNECTING);
        assertTrue(activity.isOnline());
        setNetwork(NetworkInfo.State.DISCONNECTED);
        assertFalse(activity.isOnline());
        setNetwork(null);
        assertFalse(activity.isOnline());
    }
}
