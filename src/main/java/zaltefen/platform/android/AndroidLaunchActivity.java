/*
 * Abstract launcher activity that starts full screen in landscape, stores itself in a static field
 * and shows an ExecChooser list. When the chooser reports a choice through selected, it swaps in
 * an AndroidLayoutView and passes the class name and parameters to the subclass's
 * internalExecutableSelected. Configuration changes are forwarded to handlers registered through
 * addConfigurationChangeHandler. It also offers helpers for the main view, hiding the keyboard,
 * vibration and a battery-based check for a robot connection. Destroying the activity ends the
 * whole process.
 */
package zaltefen.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import zaltefen.platform.android.ui.AndroidLayoutView;
import zaltefen.platform.android.ui.AndroidMenubar;
import zaltefen.platform.android.ui.AndroidTextField;
import zaltefen.platform.android.ui.ExecChooser;

import java.util.ArrayList;
import java.util.List;

public abstract class AndroidLaunchActivity extends Activity implements ExecChooser.iSelectedProgram, TextToSpeech.OnInitListener {

	/**
	 * Stays null until onCreate runs, so getActivity and isConnectedToRobot may only be used after
	 * that.
	 */
	protected static AndroidLaunchActivity theActivity = null;
	protected String shutDownSound = null; //name of sound file
	protected Vibrator vibrator;
	
	public static AndroidLaunchActivity getActivity() { return theActivity; }
	
	public void makeWindowFullScreen()
	{
		// Android requires requestWindowFeature before any setContentView, which is why onCreate
		// calls this before showing the chooser.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		makeWindowFullScreen();
		
		theActivity = this;
		
		checkForVoiceCapabilities = false;

		// create and set view for selecting program
		executableChooser = new ExecChooser(this.getAssets(), this, this);
		executableChooser.setCacheColorHint(0); // enable smooth scrolling
		setContentView(executableChooser);
		
		// vibrate uses this field, so it must not be called before onCreate.
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
    	
		if (checkForVoiceCapabilities) {
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkIntent,
					SPEECH_SYNTH_REQUEST_CODE);

			super.onCreate(savedInstanceState);
		}
	}

  public void disableKeyboard(AndroidTextField text) {
    InputMethodManager imm = (InputMethodManager) getSystemService(
        Context.INPUT_METHOD_SERVICE);
    // A flag value of 0 hides the soft keyboard tied to the field's window with no extra hide
    // options.
    imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
  }
  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Ending the process means static state such as theActivity does not carry over into a
		// later launch.
		System.exit(0);
	}
	
	public interface iHandleConfigurationChanges
	{
		public void handleConfigurationChange(Configuration cfg);
	}
	
	/**
	 * Handlers are notified in the order they were added, and a handler added twice is called
	 * twice.
	 */
	protected List<iHandleConfigurationChanges> configurationChangeHandlers = new ArrayList<iHandleConfigurationChanges>();
	
	// We capture configuration changes and notify anything in handlers
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		for(iHandleConfigurationChanges h : configurationChangeHandlers)
		{
			h.handleConfigurationChange(newConfig);
		}
	}
	
	protected ExecChooser executableChooser;
	
	/**
	 * Replaces the chooser with a fresh layout view before handing off, so the subclass starts
	 * from that content.
	 */
	public void selected(String activityClass, String[] callParams) {
		
		// Opening the menu makes the system call onCreateOptionsMenu, which builds the
		// AndroidMenubar. Closing it at once keeps it off screen.
		this.openOptionsMenu();
		this.closeOptionsMenu();
		AndroidLayoutView v = new AndroidLayoutView();
		setContentView(v);
		internalExecutableSelected(activityClass, callParams);
	}
	
	protected abstract void internalExecutableSelected(String activityClass, String[] callParams);

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu)
	{
		// The menubar is not kept here, and returning true lets the menu be shown.
		new AndroidMenubar(menu);
		return true;
	}
	
	protected View mainView = null;
	public void setMainView(View v)
	{
		mainView = v;
		setContentView(mainView);
		// Forces the new view to redraw.
		mainView.invalidate();
	}
	
	public View getMainView() //May return null
	{
		return mainView;
	}

	/* Text to Speech. This is not being used for anything yet. */

	private static final int SPEECH_SYNTH_REQUEST_CODE = 1235;

	protected boolean checkForVoiceCapabilities = false;


	@Override
	public void onInit(int status) {
	}
	
	public void addConfigurationChangeHandler(iHandleConfigurationChanges handler)
	{
		configurationChangeHandlers.add(handler);
	}

	public String getDeviceParam() {
		return Build.MODEL;
	}
	
	public void setShutDownSound( String fileName ) {
		shutDownSound = fileName;
	}
	
	public static boolean isConnectedToRobot() {
		// A null receiver returns the current sticky battery intent without registering anything.
		Intent batteryIntent = getActivity().getApplicationContext()
				.registerReceiver(null,
						new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		// Only AC or USB power counts. For example, EXTRA_PLUGGED equal to BATTERY_PLUGGED_USB
		// gives true, while 0 (unplugged) or the -1 default gives false.
		if (plugged == BatteryManager.BATTERY_PLUGGED_AC
				|| plugged == BatteryManager.BATTERY_PLUGGED_USB)
			return true;
		return false;
	}
	
	public void vibrate() {
		
		// The vibration lasts 300 milliseconds.
		vibrator.vibrate(300);
		
	}
}
