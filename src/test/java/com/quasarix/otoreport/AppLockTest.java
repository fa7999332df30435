/*
 * Tests the app lock that guards the price-list screen. Each test starts HostStandIn and stores
 * member M0002. It then writes the preferences "gunakanapplock" and "setpassword", opens the price
 * list from MainActivity, and looks for the password prompt, which it finds by its password field.
 * A password is entered with the negative button and cancelled with the positive one. Either
 * cancel must restart MainActivity with "keluar", which finishes it.
 */
package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.quasarix.otoreport.host.HostStandIn;
import com.quasarix.otoreport.library.GlobalVariables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
	private HostStandIn host;
	private IsiPulsaActivity_en screen;

	@Before
	public void startHost() throws Exception {
		host = new HostStandIn();
		// Each test runs in a new app, so the member is stored again every time.
		AppRun.member("M0002", "kunci-m0002");
	}

	@After
	public void stopHost() {
		// Frees the address so the next test's HostStandIn can bind the same host URL.
		host.stop();
	}

	/** Opens the price list with the lock set so, and returns the password prompt, if one shows. */
	private AlertDialog open(boolean lock, String password) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(AppRun.app()).edit()
				.putBoolean("gunakanapplock", lock).putString("setpassword", password).commit();
		screen = AppRun.openPriceList();
		// The operator spinner getting an adapter marks the load as finished, so the prompt lookup
		// runs after the screen's start-up.
		AppRun.waitFor(() -> ((Spinner) screen.findViewById(R.id.operator)).getAdapter() != null);
		return prompt();
	}

	/** The password prompt on screen, or null. */
	private static AlertDialog prompt() {
		AlertDialog prompt = null;
		// Keeps the last match that is still showing, so a prompt dismissed earlier (still in the
		// shown list) is skipped.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog.findViewById(R.id.password) != null)
				prompt = (AlertDialog) dialog;
		return prompt;
	}

	private static AlertDialog enter(AlertDialog prompt, String password) throws Exception {
		((EditText) prompt.findViewById(R.id.password)).setText(password);
		return press(prompt, DialogInterface.BUTTON_NEGATIVE);
	}

	/** Presses a dialog's button, and returns the dialog shown last after it. */
	private static AlertDialog press(AlertDialog dialog, int button) throws Exception {
		dialog.getButton(button).performClick();
		// If no new dialog appears, the latest is the pressed one, now hidden. For example, a
		// correct password returns the prompt itself, which is why isShowing is false below.
		AppRun.waitFor(() -> !dialog.isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The app closes: MainActivity is restarted with "keluar" and finishes, and so does this screen. */
	private void assertAppCloses() {
		assertTrue(screen.isFinishing());
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("keluar", false));
		// CLEAR_TASK makes MainActivity's finish leave no earlier screen in the task.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// Opens MainActivity with the exact intent the screen sent. Its onCreate sees "keluar" and
		// finishes at once.
		assertTrue(Robolectric.buildActivity(MainActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void theRightPasswordLetsTheUserIn() throws Exception {
		AlertDialog prompt = open(true, "1234");
		assertTrue(prompt.isShowing());
		assertFalse(enter(prompt, "1234").isShowing());
		assertFalse(screen.isFinishing());
		// Five rows are every product the host sends for M0002.
		assertEquals(5, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void aWrongPasswordShowsTheErrorAndRetryAsksAgain() throws Exception {
		AlertDialog error = enter(open(true, "1234"), "4321");
		assertTrue(error.isShowing());
		assertEquals(screen.getString(R.string.passwordsalah), shadowOf(error).getMessage().toString());
		// While the error shows, no prompt is up. Its negative button brings a new prompt.
		assertNull(prompt());
		press(error, DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(prompt());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void cancelOnThePromptClosesTheApp() throws Exception {
		press(open(true, "1234"), DialogInterface.BUTTON_POSITIVE);
		assertAppCloses();
	}

	@Test
	public void cancelOnTheErrorClosesTheApp() throws Exception {
		press(enter(open(true, "1234"), "0000"), DialogInterface.BUTTON_POSITIVE);
		assertAppCloses();
	}

	@Test
	public void noPromptWithTheLockOffOrNoPassword() throws Exception {
		// Lock off: no prompt even though a password is set.
		assertNull(open(false, "1234"));
		((GlobalVariables) AppRun.app()).setIsRunningApp(false); // a new run of the app
		// Lock on but empty password: still no prompt.
		assertNull(open(true, ""));
	}
}
