/*
 * Tests the price-list screen against HostStandIn's data. It covers the rows and operator filter
 * for a known member, the empty list for an unknown one, and the error dialog when the host is
 * down, silent, or answers without a status. It also covers the toolbar's home icon. loaded()
 * stores the member, opens the screen through MainActivity and waits for the spinner adapter that
 * marks the load done. rows() renders each adapter row into one comparable string.
 */
package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quasarix.otoreport.host.HostStandIn;
import com.quasarix.otoreport.library.ItemObj;
import com.quasarix.otoreport.library.setting;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PriceListTest {
	private HostStandIn host;

	@Before
	public void startHost() throws Exception {
		host = new HostStandIn();
	}

	@After
	public void stopHost() {
		host.stop();
	}

	private static IsiPulsaActivity_en loaded(final String idmem, String kunci) throws Exception {
		AppRun.member(idmem, kunci);
		final IsiPulsaActivity_en screen = AppRun.openPriceList();
		AppRun.waitFor(() -> ((Spinner) screen.findViewById(R.id.operator)).getAdapter() != null);
		return screen;
	}

	/** Each row shown, as "code|description|price|status". */
	private static List<String> rows(IsiPulsaActivity_en screen) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row from the adapter with no recycled view, so every row is read even if
			// the ListView hasn't laid it out.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.kodeproduk)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.keterangan)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.harga)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.status)).getText());
		}
		return rows;
	}

	private static List<String> operators(Spinner spinner) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++)
			names.add(((ItemObj) spinner.getItemAtPosition(i)).getName());
		return names;
	}

	private static void pick(Spinner spinner, int position) throws Exception {
		spinner.setSelection(position);
		// waitFor idles the main looper before its first check, so the screen's response to the
		// new selection has run before the rows are read.
		AppRun.waitFor(() -> spinner.getSelectedItemPosition() == position);
	}

	@Test
	public void showsTheMembersProductsAndFiltersThemByOperator() throws Exception {
		IsiPulsaActivity_en screen = loaded("M0002", "kunci-m0002");
		// Rows come in the order the host sends them, which is grouped by operator as the spinner
		// lists them.
		List<String> all = Arrays.asList(
				"S10|Telkomsel 10.000|10500|Open",
				"S20|Telkomsel 20.000|20300|Close",
				"X10|XL 10.000|10600|Close",
				"X25|XL 25.000|25100|Close",
				"I10|Indosat 10.000|10700|Close");
		assertEquals(all, rows(screen));

		Spinner spinner = (Spinner) screen.findViewById(R.id.operator);
		assertEquals(Arrays.asList("Show all", "Telkomsel", "XL", "Indosat"), operators(spinner));
		assertEquals("Show all", ((TextView) spinner.getSelectedView()).getText().toString());

		// Position 2 is XL, which leaves X10 and X25, all.subList(2, 4). Position 3 is Indosat,
		// which leaves only I10.
		pick(spinner, 2);
		assertEquals(all.subList(2, 4), rows(screen));
		pick(spinner, 3);
		assertEquals(all.subList(4, 5), rows(screen));
		pick(spinner, 0);
		assertEquals(all, rows(screen));
	}

	@Test
	public void aMemberTheHostDoesNotKnowGetsAnEmptyList() throws Exception {
		IsiPulsaActivity_en screen = loaded("M9999", "kunci-m9999");
		assertEquals(0, rows(screen).size());
		// "Show all" is present even when no product was received.
		assertEquals(Arrays.asList("Show all"), operators((Spinner) screen.findViewById(R.id.operator)));
	}

	@Test
	public void withoutTheHostTheErrorDialogLeadsBackHome() throws Exception {
		// Nothing listens at the host URL, so the fetch can't connect.
		host.stop();
		AppRun.member("M0002", "kunci-m0002");
		IsiPulsaActivity_en screen = AppRun.openPriceList();
		AppRun.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.nointernet), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> !dialog.isShowing());
		// AppRun.next asserts that the activity started after OK is MainActivity.
		AppRun.next(screen, MainActivity.class);
	}

	/** In the host's place: answers a GET with 200 and a POST with reply, or drops it when reply is null. */
	private static HttpServer answering(String reply) throws Exception {
		URL url = new URL(new setting().hostURL);
		HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext("/", exchange -> {
			// GETs still get 200. Only a POST is closed unanswered when reply is null, so just the
			// data request fails.
			if (reply != null || !"POST".equals(exchange.getRequestMethod())) {
				byte[] body = (reply == null ? "" : reply).getBytes("UTF-8");
				// Length -1 means no body for an empty reply.
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void aFetchThatFailsOrHasNoStatusClosesTheLoadingDialogAndShowsTheError() throws Exception {
		host.stop();
		AppRun.member("M0002", "kunci-m0002");
		// null makes the POST fail with no answer. The second reply is valid JSON but has no
		// "0001" status. Both must end in the nointernet dialog.
		for (String reply : new String[] {null, "{\"pesan\":\"maintenance\"}"}) {
			HttpServer server = answering(reply);
			IsiPulsaActivity_en screen = AppRun.openPriceList();
			try {
				AppRun.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			} finally {
				// Stopped in finally so a timeout doesn't leave the port bound for the next round
				// or test.
				server.stop(0);
			}

			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(screen.getString(R.string.nointernet), shadowOf(dialog).getMessage().toString());
			for (Dialog shown : ShadowDialog.getShownDialogs())
				assertFalse(shown instanceof ProgressDialog && shown.isShowing());
			// Closes the error before the next reply is tried.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}

	@Test
	public void theHomeIconOpensMainActivity() throws Exception {
		AppRun.member("M0002", "kunci-m0002");
		IsiPulsaActivity_en screen = AppRun.openPriceList();
		Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
		// The navigation icon has no id here, so it is found as the toolbar's ImageButton child
		// and clicked.
		for (int i = 0; i < toolbar.getChildCount(); i++)
			if (toolbar.getChildAt(i) instanceof ImageButton)
				toolbar.getChildAt(i).performClick();
		AppRun.next(screen, MainActivity.class);
	}
}
