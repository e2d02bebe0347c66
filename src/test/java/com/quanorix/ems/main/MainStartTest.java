/*
 * Boots MainActivity under Robolectric with native graphics from FreshApp.start(), accepts the
 * EULA dialog, and waits for the command worker to initialize and its progress dialog to close. It
 * then checks the registered receivers, the menu rows' enabled states and the NotActivated state.
 * Last, it writes a PNG of the window. Each step is printed with a START: prefix.
 */
package com.quanorix.ems.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.FreshApp;
import com.quanorix.ems.R;
import com.quanorix.ems.library.command.CommandWorker;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): boots the app as a device would, shows the EULA on a fresh start,
 * accepts it, prints what the main screen shows and saves it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainStartTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, and the first assertion expects the EULA dialog that the class
		// comment ties to a fresh start.
		FreshApp.start();
	}

	@Test
	public void freshStartShowsEulaThenMainMenu() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// Runs the work posted to the main thread during setup, so the EULA dialog is showing
		// before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue("EULA shown on a fresh start", eula.isShowing());
		System.out.println("START: EULA shown, buttons '" + eula.getButton(DialogInterface.BUTTON_POSITIVE).getText()
				+ "' / '" + eula.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "'");

		// Accepting is what lets the worker run, so the loop below waits on its outcome.
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CommandWorker worker = (CommandWorker) ((EmsApplication) main.getApplication()).getCommandRunner();
		// Polls at most 200 times at 50 ms each, about 10 seconds, until the worker reports
		// initialized and the progress dialog is gone. Each pass idles the main looper so that
		// work posted to the main thread can run.
		for (int i = 0; i < 200 && (!worker.isInitialized() || main.myProgressDialog.isShowing()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle flushes anything posted after the last check. The asserts below fail if
		// the 10-second budget ran out.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(worker.isInitialized());
		assertFalse("init dialog gone", main.myProgressDialog.isShowing());
		String receivers = "";
		// Joins the receivers' simple class names with spaces, so a failing assertion prints the
		// whole list as its message.
		for (ShadowApplication.Wrapper registered : shadowOf(main.getApplication()).getRegisteredReceivers())
			receivers += registered.broadcastReceiver.getClass().getSimpleName() + " ";
		assertTrue(receivers, receivers.contains("BateryInfoReceiver") && receivers.contains("USBInfoReceiver"));

		ListView list = (ListView) main.findViewById(R.id.menuListView);
		StringBuilder screen = new StringBuilder("START: main screen\n");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			com.quanorix.ems.main.MenuItem item = (com.quanorix.ems.main.MenuItem) list.getAdapter().getItem(i);
			// Rows without a title print as "[status] " plus their item type. The title is padded
			// to 30 columns and the description to 40.
			screen.append(String.format("  %-30s %-40s %s%n", item.getTitle() != null ? item.getTitle() : "[status] " + item.getItemType(),
					item.getDescription() != null ? item.getDescription() : "",
					list.getAdapter().isEnabled(i) ? "enabled" : "disabled"));
		}
		System.out.print(screen);
		assertEquals("NotActivated", ((EmsApplication) main.getApplication()).getState().name());
		// Row 0 is not checked. Rows 1 to 6 must be disabled and row 7 onward enabled, so adding
		// or reordering menu rows changes this expectation.
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			assertEquals("protection rows (1-6) stay disabled without a licence, the others open", i > 6, list.getAdapter().isEnabled(i));

		View root = main.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this relies on the visible() call having
		// given the decor view a laid-out size.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The relative path resolves against the working directory, and the stream fails to open
		// if target does not exist.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("START: screenshot saved to target/main-screen.png");
	}
}
