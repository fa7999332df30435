/*
 * Runs the app as member M0001 against HostStandIn and prints what appears. That is the
 * notification's title and message, then the price list's operator names and product rows. Only
 * AppRun's checks and the waits can fail it.
 */
package com.quasarix.otoreport;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;

import com.quasarix.otoreport.host.HostStandIn;
import com.quasarix.otoreport.library.ItemObj;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric with the stand-in host from stubs/, as member M0001, and
 * prints what each screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		HostStandIn host = new HostStandIn();
		try {
			AppRun.member("M0001", "kunci-m0001");
			MainActivity main = AppRun.launch();
			System.out.println("Started " + main.getClass().getSimpleName());
			// M0001 has a pending notification, so a dialog should show. Otherwise waitFor fails
			// after 15 seconds.
			AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog notif = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("Notification: " + shadowOf(notif).getTitle() + " - " + shadowOf(notif).getMessage());

			main.findViewById(R.id.btnPriceList).performClick();
			IsiPulsaActivity_en screen = AppRun.next(main, IsiPulsaActivity_en.class);
			Spinner operator = (Spinner) screen.findViewById(R.id.operator);
			AppRun.waitFor(() -> operator.getAdapter() != null);
			System.out.println("Opened " + screen.getClass().getSimpleName() + ", operators:");
			for (int i = 0; i < operator.getCount(); i++)
				System.out.println("  " + ((ItemObj) operator.getItemAtPosition(i)).getName());
			ListView list = (ListView) screen.findViewById(R.id.list);
			for (int i = 0; i < list.getCount(); i++) {
				// Prints the adapter's maps directly rather than the rendered rows.
				HashMap<?, ?> row = (HashMap<?, ?>) list.getItemAtPosition(i);
				System.out.println("  " + row.get("kodeproduk") + "  " + row.get("keterangan") + "  "
						+ row.get("harga") + "  " + row.get("status"));
			}
		} finally {
			// Stopped in finally so the port is freed even when a wait times out.
			host.stop();
		}
	}
}
