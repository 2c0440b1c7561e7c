package zaltefen.platform.android;

/** The app's launch activity: runs the main(String[]) of the program picked from assets/launchables */
public class LaunchActivity extends AndroidLaunchActivity {

	@Override
	protected void internalExecutableSelected(String activityClass, String[] callParams) {
		try {
			Class.forName(activityClass).getMethod("main", String[].class).invoke(null, (Object) callParams);
		} catch (Exception e) {
			throw new RuntimeException("could not run " + activityClass, e);
		}
	}
}
