/*
 * Tests the notification check that MainActivity starts at launch, against HostStandIn. Before
 * each test the phone gets a push id, a device id, a GSM cell and a network operator. Each test
 * then checks what the host recorded in its devices map for the member, and whether a dialog
 * appears. Going by these tests, M0001 has a pending notification and M0002 has none.
 */
package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.jaredrummler.android.device.DeviceName;
import com.quasarix.otoreport.host.HostStandIn;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private HostStandIn host;

	@Before
	public void phoneOnACell() throws Exception {
		host = new HostStandIn();
		PreferenceManager.getDefaultSharedPreferences(AppRun.app()).edit().putString("regID", "push-1").commit();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) AppRun.app().getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceId("356938035643809");
		phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		GsmCellLocation cell = new GsmCellLocation();
		// setLacAndCid takes the LAC first, so the host should record lac 4021 and cid 20871.
		cell.setLacAndCid(4021, 20871);
		phone.setCellLocation(cell);
		// The asserts below expect "31026" to arrive split as mcc "310" and mnc "26".
		phone.setNetworkOperator("31026");
	}

	@After
	public void stopHost() {
		host.stop();
	}

	@Test
	public void thePendingNotificationShowsAndTheHostGetsTheDevice() throws Exception {
		AppRun.member("M0001", "kunci-m0001");
		AppRun.launch();
		// The check runs in the background, so the test idles until any alert dialog appears.
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Promo", shadowOf(dialog).getTitle().toString());
		assertEquals("Telkomsel 10.000 at 10.300 today", shadowOf(dialog).getMessage().toString());
		assertEquals(500, shadowOf((Vibrator) AppRun.app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		Map<String, String> device = host.devices.get("M0001");
		assertEquals("356938035643809", device.get("deviceid"));
		// The expected model comes from the DeviceName library itself, so the test doesn't depend
		// on the build values Robolectric reports.
		assertEquals(DeviceName.getDeviceName(), device.get("model"));
		assertEquals("20871", device.get("cid"));
		assertEquals("4021", device.get("lac"));
		assertEquals("310", device.get("mcc"));
		assertEquals("26", device.get("mnc"));
	}

	@Test
	public void aPhoneWithoutAnOperatorStillSendsItsCell() throws Exception {
		// With no operator, mcc and mnc are expected as empty strings while the cell still
		// arrives.
		shadowOf((TelephonyManager) AppRun.app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("");
		AppRun.member("M0002", "kunci-m0002");
		AppRun.launch();
		AppRun.waitFor(() -> host.devices.containsKey("M0002"));

		Map<String, String> device = host.devices.get("M0002");
		assertEquals("20871", device.get("cid"));
		assertEquals("", device.get("mcc"));
		assertEquals("", device.get("mnc"));
	}

	@Test
	public void aMemberWithNothingPendingGetsNoDialog() throws Exception {
		AppRun.member("M0002", "kunci-m0002");
		AppRun.launch();
		AppRun.waitFor(() -> host.devices.containsKey("M0002"));
		// The host records the device before it replies, so seeing the record doesn't prove the
		// reply has been handled. The pause and final idle give a late dialog time to appear.
		Thread.sleep(200);
		AppRun.waitFor(() -> true);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
