/*
 * Drives the launcher under Robolectric. It covers the list of launchable programs and starting
 * one, and the Android menubar, text field and row layout that programs use. It also covers the
 * activity's helpers for configuration changes, the main view, the power-plug check and vibration.
 * Menu and text field callbacks name methods of target, which record what they receive in got.
 * Each test then compares got with the calls expected, in order.
 */
package zaltefen.platform.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zaltefen.platform.android.AndroidLaunchActivity;
import zaltefen.platform.android.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	/** A program for the launcher: keeps the arguments it was started with */
	public static class Prog {
		/**
		 * The field is static so the arguments stay readable after main returns.
		 */
		static String[] args;
		public static void main(String[] a) { args = a; }
	}

	final List<Object> got = new ArrayList<Object>();
	// callback target of menus and text fields
	final Object target = new Object() {
		public void none() { got.add("none"); }
		public void with(String s) { got.add(s); }
		public void flip(boolean b) { got.add(b); }
	};

	/**
	 * setup() runs the activity through create, start and resume, so its content view exists.
	 */
	static LaunchActivity app() { return Robolectric.buildActivity(LaunchActivity.class).setup().get(); }

	@Test
	public void listsLaunchablesAndStartsTappedProgram() {
		LaunchActivity a = app();
		ListView list = (ListView) shadowOf(a).getContentView();
		// populateItems makes the list create its item views, so their titles can be read.
		shadowOf(list).populateItems();
		List<String> shown = new ArrayList<String>();
		for(int i = 0; i < list.getChildCount(); i++) shown.add(((TextView) list.getChildAt(i)).getText().toString());
		System.out.println("launchables: " + shown);
		assertEquals(Arrays.asList("IRCPUDPManager", "IRCPUDPUtils"), shown);

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		// Output is captured only while the program runs, and finally restores System.out even if
		// the click throws.
		try { shadowOf(list).performItemClick(1); } finally { System.setOut(out); }
		System.out.print("program output:\n" + buf);
		// Item 1, IRCPUDPUtils, ran and printed. The started program replaces the list with an
		// AndroidLayoutView.
		assertTrue(buf.toString().contains("unindexed ints:"));
		assertFalse(buf.toString().contains("IRCPConstants"));
		assertTrue(shadowOf(a).getContentView() instanceof AndroidLayoutView);

		// selected runs main of the named class with the given arguments.
		a.selected(Prog.class.getName(), new String[] { "-x", "7" });
		assertArrayEquals(new String[] { "-x", "7" }, Prog.args);
	}

	static MenuItem find(Menu m, String... path) {
		// Only path[1] is passed on, so find reaches at most two levels. Deeper menus show up as
		// one item titled with "->".
		for(int i = 0; i < m.size(); i++) if(m.getItem(i).getTitle().toString().equals(path[0]))
			return path.length == 1 ? m.getItem(i) : find(m.getItem(i).getSubMenu(), path[1]);
		return null;
	}

	// what a tap on the item does
	static void click(Menu root, String... path) { assertTrue(((MenuBuilder) root).performItemAction(find(root, path), 0)); }

	@Test
	public void menubar() {
		LaunchActivity a = app();
		a.selected(Prog.class.getName(), new String[0]);
		AndroidMenubar mb = AndroidMenubar.getMenubar();
		Menu root = mb.rootMenu;
		assertNotNull(find(root, "Quit"));
		// The last argument is what the callback receives: null calls none(), and "hi" calls
		// with("hi").
		mb.addMenu(new String[] { "Act", "Go" }, target, "none", null);
		mb.addMenu(new String[] { "Act", "Say" }, target, "with", "hi");
		mb.addCheckboxMenu(new String[] { "Act", "Lamp" }, target, "flip", false);
		mb.addMenu(new String[] { "Deep", "a", "b", "c" }, target, "none", null);
		click(root, "Act", "Go");
		click(root, "Act", "Say");
		// Each tap flips the checkbox, from false to true and back, and the new state is passed to
		// flip.
		click(root, "Act", "Lamp");
		click(root, "Act", "Lamp");
		assertEquals(Arrays.asList("none", "hi", true, false), got);

		MenuItem lamp = find(root, "Act", "Lamp"), go = find(root, "Act", "Go");
		assertTrue(mb.setCheckboxMenuState(new String[] { "Act", "Lamp" }, true));
		assertTrue(lamp.isChecked());
		// Go is not a checkbox, so setting its check state fails. setEnabled also fails for an
		// item that doesn't exist.
		assertFalse(mb.setCheckboxMenuState(new String[] { "Act", "Go" }, true));
		assertTrue(mb.setEnabled(new String[] { "Act", "Go" }, false));
		assertFalse(go.isEnabled());
		assertFalse(mb.setEnabled(new String[] { "Act", "None" }, false));
		// A path of four titles becomes a Deep menu holding one item titled a->b->c.
		assertNotNull(find(root, "Deep", "a->b->c"));

		assertTrue(mb.removeMenu(new String[] { "Act", "Say" }));
		assertNull(find(root, "Act", "Say"));
		// Removing a sibling leaves the other items as the same objects.
		assertSame(lamp, find(root, "Act", "Lamp"));
		assertTrue(mb.removeMenu(new String[] { "Deep", "a", "b", "c" }));
		// Removing the only item under Deep removes Deep as well, while Quit stays.
		assertNull(find(root, "Deep"));
		assertNotNull(find(root, "Quit"));
		// Removal takes the path as it was added, not the joined title.
		assertFalse(mb.removeMenu(new String[] { "Deep", "a->b->c" }));
	}

	@Test
	public void textFieldCallsBackOnDoneAndOnProgrammaticSetOnlyWhenAsked() {
		app();
		AndroidTextField f = new AndroidTextField("start", target, "with");
		f.setText("typed");
		// Done calls back with the typed text. accept("quiet") sets the text without a callback,
		// until notifying on programmatic set is turned on.
		f.onEditorAction(EditorInfo.IME_ACTION_DONE);
		f.accept("quiet");
		f.setNotifyCallbacksOnProgrammaticSet(true);
		f.accept("loud");
		assertEquals(Arrays.asList("typed", "loud"), got);
		assertEquals("loud", f.provide());
	}

	@Test
	public void layoutViewRows() {
		LaunchActivity a = app();
		AndroidLayoutView v = new AndroidLayoutView();
		View x = new View(a), y = new View(a), z = new View(a);
		// addToRight adds to the current row and add starts a new row. So x and y share row 0, and
		// z sits alone in row 1.
		v.addToRight(x);
		v.addToRight(y);
		v.add(z);
		assertEquals(2, v.getChildCount());
		ViewGroup row = (ViewGroup) v.getChildAt(0);
		assertSame(y, row.getChildAt(1));
		assertSame(z, ((ViewGroup) v.getChildAt(1)).getChildAt(0));
		assertTrue(v.remove(x));
		assertTrue(v.remove(z));
		// A second removal of z finds nothing. Row 1, now empty, is gone.
		assertFalse(v.remove(z));
		assertEquals(1, v.getChildCount());
		v.addToRight(z);
		assertEquals(1, v.getChildCount());
		// addToRight appends to the last row, after y, which is now at index 0 because x was
		// removed.
		assertSame(z, row.getChildAt(1));
	}

	@Test
	public void activityHelpers() {
		ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class).setup();
		LaunchActivity a = c.get();
		List<Configuration> seen = new ArrayList<Configuration>();
		a.addConfigurationChangeHandler(seen::add);
		Configuration cfg = new Configuration(a.getResources().getConfiguration());
		cfg.orientation = cfg.orientation == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		// A change of orientation keeps the same activity instance and calls the handler once with
		// the new configuration.
		c.configurationChange(cfg);
		assertSame(a, c.get());
		assertEquals(1, seen.size());
		assertEquals(cfg.orientation, seen.get(0).orientation);

		View v = new View(a);
		a.setMainView(v);
		assertSame(v, a.getMainView());
		assertSame(v, shadowOf(a).getContentView());

		// USB and AC plugs count as connected to the robot, and 0 counts as not connected. Each
		// sticky broadcast replaces the previous one.
		int[] plugs = { BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_PLUGGED_AC, 0 };
		boolean[] connected = { true, true, false };
		for(int i = 0; i < plugs.length; i++) {
			a.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugs[i]));
			assertEquals(connected[i], AndroidLaunchActivity.isConnectedToRobot());
		}

		a.vibrate();
		// vibrate runs the vibrator for 300 ms.
		assertEquals(300, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
