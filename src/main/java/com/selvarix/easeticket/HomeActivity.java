/*
 * Hosts the app's mobile web site in a single WebView, with four tab buttons, a connectivity guard
 * and an options menu around it. Every navigation path (onCreate, tab clicks, onResume and the
 * dialog's retry button) checks connectivity first. With a network it loads a page through
 * loadWebpage; without one it raises the no-connection dialog. The alertBox field holds the dialog
 * currently shown, so each new dialog dismisses the previous one, and onResume or retry can close
 * it once the network returns. The location listener and the broadcast receiver registered in
 * onCreate are released in onDestroy, so those calls must stay paired.
 */
package com.selvarix.easeticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

/**
 * The activity itself is the click listener for all four tabs; onClick tells them apart by view
 * id.
 */
public class HomeActivity extends Activity implements View.OnClickListener {

    private Button btnHome, btnEvent, btnCinema, btnUser;
    /**
     * Null until the first no-connection dialog is built and never set back to null, so after a
     * dismissal it still refers to the closed dialog, and onResume treats any non-null value as a
     * dialog having been shown.
     */
    private AlertDialog alertBox;
    /**
     * Kept so onDestroy can pass the same instance to removeUpdates.
     */
    private LocationListener locationListener;
    /**
     * Kept so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver networkStateReceiver;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
     * the first press is always more than five seconds later.
     */
    long lastPress;
    
    public AlertDialog getAlertBox() {
		return alertBox;
	}

	public void setAlertBox(AlertDialog alertBox) {
		this.alertBox = alertBox;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting one after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		btnHome = findViewById(R.id.btnHome);
		btnEvent = findViewById(R.id.btnEvent);
		btnCinema = findViewById(R.id.btnCinema);
		btnUser = findViewById(R.id.btnUser);
		
		// Set default style
		btnHome.setBackgroundColor(Color.rgb(23, 161, 233));
		btnHome.setOnClickListener(this);
		btnEvent.setOnClickListener(this);
		btnCinema.setOnClickListener(this);
		btnUser.setOnClickListener(this);
		
		// Enable location service
		enableLocationService();
		
		// register BroadcastReceiver
		registerBroadcastReceiver();
		
		// If the network is NOT available display the Show No Connection dialog
		if(!isNetworkAvailable(this))
			showNoConnectionDialog();
		else
			// Load the home page
			loadWebpage("http://m.cinemaapp.example");
	}
	
    // Reloads the page and dismisses the no connection dialog once the network is back
    @Override
    public void onResume()
    {
    	super.onResume(); 
		// If the network is NOT available display the Show No Connection dialog
		if(!isNetworkAvailable(this))
			showNoConnectionDialog();
		else{
			// Report the resume to the analytics
			MobclickAgent.onResume(this);
			// Dismiss the alert box
			AlertDialog alert = getAlertBox();
			// With the network back and a dialog having been shown, the page is restored before
			// the dialog closes. goForward is used when the WebView has forward history and a
			// current URL, as after onReceivedError stepped back; otherwise the home page loads
			// fresh.
			if (alert != null)
	        {
				WebView webview = findViewById(R.id.wap);
				if ((webview.canGoForward()) && (webview.getUrl() != null) )
				{
					webview.goForward();
				} else
				{
					loadWebpage("http://m.cinemaapp.example");
				}
	            alert.dismiss();
	        }
		}
    }
     
    // Call this to show the no connection dialog
    // Buttons = settings / exit / retry
    private void showNoConnectionDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.dialogTitle);
        builder.setMessage(R.string.dialogMessage);
        // Not cancelable, so back presses and outside touches leave it open and only its buttons
        // act.
        builder.setCancelable(false);
        
        // Settings and retry get empty builder listeners only so the buttons exist. Their real
        // handlers later replace the button views' click listeners, which also drops the builder's
        // automatic dismissal, so the dialog stays open after those clicks.
        builder.setPositiveButton(R.string.dialogSettingsBtn,
	        	new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {}
        });
        
        builder.setNegativeButton(R.string.dialogExitBtn,
        	new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The dialog is cancelled before finish so its window does not outlive the
                    // activity.
                    dialog.cancel();
                    HomeActivity.this.finish();
                }
            });
        builder.setNeutralButton(R.string.dialogRetryBtn,
	        	new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        }
	    });

        final AlertDialog alert = builder.create();
		
		// The retry button only closes the dialog when the network is back
		alert.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // getButton returns the button only once the dialog is shown, which is why the
                // retry handler is attached in onShow.
                Button b = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
	            b.setOnClickListener(new View.OnClickListener() {
	
	                @Override
	                public void onClick(View v) {
	                    // Offline, the click does nothing and the dialog stays up. Online, it
	                    // restores the page the same way onResume does, then dismisses.
	                    if(isNetworkAvailable(HomeActivity.this)) {
	                    	WebView webview = findViewById(R.id.wap);
							if ((webview.canGoForward()) && (webview.getUrl() != null) )
							{
								webview.goForward();
							} else
							{
								loadWebpage("http://m.cinemaapp.example");
							}
		                    alert.dismiss();
		                }
	                }
	            });
            }
        });
        
		// Close the dialog saved before, so that the one saved is the only one open
		if (getAlertBox() != null)
			getAlertBox().dismiss();
		// Save this alert dialog box
		setAlertBox(alert);
        alert.show();
        // This must follow alert.show(), or the button would be null. Opening Wi-Fi settings
        // leaves the dialog open; on return, onResume closes it if the network is back.
        Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Take the user to the wireless settings of the device
            	HomeActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }
	
    private void registerBroadcastReceiver() 
    {    
        networkStateReceiver = new BroadcastReceiver() { 	
        		@Override    
        		public void onReceive(Context context, Intent intent)
    			{    
    				// The extra defaults to false, so broadcasts that omit it, such as one for a
    				// network coming up, never raise the dialog; recovery is left to onResume and
    				// retry.
    				boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false); 	
    				if (noConnectivity)
    				{
    					// Display No connection dialog
    					showNoConnectionDialog();
    				}
    			}
    	};
    	
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION); 
        // The field is overwritten on each call and unregistered once in onDestroy, so this must
        // run only once per activity instance.
        registerReceiver(networkStateReceiver, filter);
    }
	    
	private void enableLocationService() 
    {
	    LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

	    // Every callback is empty, so location fixes are received and discarded.
	    locationListener = new LocationListener() {
	        public void onLocationChanged(Location location) {}

	        public void onStatusChanged(String provider, int status, Bundle extras) {}

	        public void onProviderEnabled(String provider) {}

	        public void onProviderDisabled(String provider) {}
	      };

	    // Register the listener with the Location Manager to receive location updates
	    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1000, locationListener);
	}
	
	//Method to load a webpage in the application
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebpage(String url)
	{
		final ProgressBar pBar = findViewById(R.id.pb);
		final WebView myWebView = findViewById(R.id.wap);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// Each call installs fresh clients on the same WebView, replacing those from earlier
		// calls.
		myWebView.setWebViewClient(new WebViewClient(){
		    // Stepping back first means a later goForward in onResume or retry returns to the page
		    // that failed.
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Handle the error
				// Go back to the previous webview if possible 
				// and display the no connection dialog
				if(view.canGoBack())
					view.goBack();
				// Display No connection dialog
				showNoConnectionDialog();
			}
		});
		// Set geo support to true for this WebView
		myWebView.setWebChromeClient(new WebChromeClient() {
			 public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				 // Geolocation is granted only when isHomeOrigin accepts the origin. Passing false
				 // for retain means the answer is not remembered, so the page is asked about again
				 // on later requests.
				 callback.invoke(origin, isHomeOrigin(origin), false);
				 }
			 public void onProgressChanged(WebView view, int progress) {	               
				 // For example, progress 30 makes a hidden bar visible and sets it to 30, and the
				 // final 100 hides it again.
				 if (progress < 100 && pBar.getVisibility() == ProgressBar.GONE) {
					 pBar.setVisibility(ProgressBar.VISIBLE);
				 }	               
				 pBar.setProgress(progress);
				 if (progress == 100) {
					 pBar.setVisibility(ProgressBar.GONE);
				 }
			 }
		});
		
		// The clients are installed even when offline, but no load starts and the dialog is raised
		// instead.
		if (isNetworkAvailable(this))
		{
			myWebView.loadUrl(url);
		}else{
			showNoConnectionDialog();
		}
	}

    // Location is only shared with pages of the app's own site
    private static boolean isHomeOrigin(String origin)
    {
        // A null origin is refused without parsing.
        if (origin == null)
            return false;
        // The comparison covers only the host and ignores case, so an https origin on the home
        // host also passes, while any other subdomain does not. A string without an authority
        // yields a null host and so false.
        String host = Uri.parse(origin).getHost();
        String homeHost = Uri.parse("http://m.cinemaapp.example").getHost();
        return host != null && host.equalsIgnoreCase(homeHost);
    }

    //This method will check to see if the  network is available
    private static boolean isNetworkAvailable(Context ctx)
    {
		ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network and one that is present but not connected both count as offline.
        return (conMan.getActiveNetworkInfo() != null && conMan.getActiveNetworkInfo().isConnected());
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu show.
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean opItem;
        switch(item.getItemId()) {
        case R.id.action_settings:
        	// Take the user to the wireless settings of the device
        	startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            opItem = true;
            break;
        case R.id.action_about:
        	// The message TextView exists only after the dialog is shown, so the builder's show()
        	// runs first and the text size and centring are applied to the live dialog.
        	AlertDialog.Builder alert = new AlertDialog.Builder(this);
        	alert.setTitle(R.string.aboutUsTitle);        	
        	alert.setMessage(R.string.aboutUsMessage);    
        	alert.setIcon(android.R.drawable.ic_dialog_info);
        	alert.setPositiveButton("OK",
        	        new DialogInterface.OnClickListener() {
        	            public void onClick(DialogInterface dialog, int whichButton) {
        	        }
        	    });
        	AlertDialog about = alert.show(); 
        	TextView messageText = about.findViewById(android.R.id.message);
        	messageText.setTextSize(12);
        	messageText.setGravity(Gravity.CENTER);
        	about.show();
            opItem = true;
            break;
        case R.id.action_help:
        	// This ends the activity directly, bypassing the double-press rule in onBackPressed.
        	this.finish();
            opItem = true;
            break;
        case R.id.action_share:
        	// SENDTO with a bare smsto: address opens an SMS composer with no recipient; sms_body
        	// prefills the share text.
        	Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        	String value = "演示应用Android客户端下载地址：http://www.cinemaapp.example/d.html";
        	
        	sendIntent.setData(Uri.parse("smsto:"));  
        	sendIntent.putExtra("sms_body", value);  
        	sendIntent.putExtra("compose_mode", true); 
            startActivity(sendIntent);  	
            opItem = true;
            break;
        default:
            // Items not handled above take the superclass's result.
            opItem = super.onOptionsItemSelected(item);
            break;
        }

        return opItem;
    }
    
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Looser than isNetworkAvailable: a network that is still connecting also counts as
        // online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebView myWebView = findViewById(R.id.wap);
        // Back navigates the web history; without history it falls through to onBackPressed
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
        	myWebView.goBack();
            // Consuming the key means onBackPressed and its exit hint run only once the WebView
            // has no history left.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
		
		// Offline, only the dialog appears and neither the page nor the tab colours change.
		// Online, each tab loads its page, then paints itself with the highlight colour and the
		// other three with the dark one, so exactly one tab is highlighted after any click.
		if(!isNetworkAvailable(this))
			showNoConnectionDialog();
		// Determine which Button was pressed
		else switch (v.getId())
		{
		case R.id.btnHome:
			// Load the home webpage
			loadWebpage("http://m.cinemaapp.example");
			// Change the button style
			btnHome.setBackgroundColor(Color.rgb(23, 161, 233));
			btnEvent.setBackgroundColor(Color.rgb(23, 28, 32));
			btnCinema.setBackgroundColor(Color.rgb(23, 28, 32));
			btnUser.setBackgroundColor(Color.rgb(23, 28, 32));
			break;
		case R.id.btnCinema:
			// Load the cinemas webpage
			loadWebpage("http://m.cinemaapp.example/view/cinemas.jhtm");
			// Change the button style
			btnCinema.setBackgroundColor(Color.rgb(23, 161, 233));
			btnEvent.setBackgroundColor(Color.rgb(23, 28, 32));
			btnHome.setBackgroundColor(Color.rgb(23, 28, 32));
			btnUser.setBackgroundColor(Color.rgb(23, 28, 32));
			break;
		case R.id.btnEvent:
			loadWebpage("http://m.cinemaapp.example/view/moviesws.jhtm");
			btnEvent.setBackgroundColor(Color.rgb(23, 161, 233));
			btnHome.setBackgroundColor(Color.rgb(23, 28, 32));
			btnCinema.setBackgroundColor(Color.rgb(23, 28, 32));
			btnUser.setBackgroundColor(Color.rgb(23, 28, 32));
			break;
		case R.id.btnUser:
			loadWebpage("http://m.cinemaapp.example/member/center.jhtm");
			btnUser.setBackgroundColor(Color.rgb(23, 161, 233));
			btnEvent.setBackgroundColor(Color.rgb(23, 28, 32));
			btnCinema.setBackgroundColor(Color.rgb(23, 28, 32));
			btnHome.setBackgroundColor(Color.rgb(23, 28, 32));
			break;
		}
	}
	
	// A second back press within five seconds exits the app
	@Override
    public void onBackPressed()
	{
    	long currentTime = System.currentTimeMillis();
        // Example: with a hint at 7,000 ms, a press at 10,000 ms is 3,000 ms later and exits. A
        // press at 13,000 ms is 6,000 ms later, so it shows the hint again and becomes the new
        // reference.
        if (currentTime - lastPress > 5000)
        {
            Toast.makeText(getBaseContext(), R.string.exitAppMsg, Toast.LENGTH_LONG).show();
            lastPress = currentTime;
        } else
        {
        	super.onBackPressed();
        }
    }

    // Report the pause to the analytics
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // Stop the location updates and the network receiver with the activity
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        unregisterReceiver(networkStateReceiver);
    }
}
