package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.quasarix.otoreport.library.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way a phone does (the manifest's launcher) and follows the screens it opens.
 */
class AppRun {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The stored member, as the login would leave it, in this test's app (DatabaseHelper keeps one
	 * instance per process, and each test is a new app); phone permissions granted as a user would.
	 */
	static void member(String idmem, String kunci) throws Exception {
		Field instance = DatabaseHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		ContentValues values = new ContentValues();
		values.put("idmem", idmem);
		values.put("kunci", kunci);
		DatabaseHelper.getInstance(app()).getWritableDatabase().insert("login", null, values);
	}

	static MainActivity launch() {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/** The activity that from started last, opened with the intent it gave. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** MainActivity, then its button. */
	static IsiPulsaActivity_en openPriceList() {
		MainActivity main = launch();
		main.findViewById(R.id.btnPriceList).performClick();
		return next(main, IsiPulsaActivity_en.class);
	}

	/** Lets background tasks and the main looper run until done holds. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}
}
