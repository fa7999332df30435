/*
 * Checks that the launcher's button opens IsiPulsaActivity_en with its toolbar as the support
 * action bar, the operator spinner and the product list. Only the layout is checked, since no host
 * is started.
 */
package com.quasarix.otoreport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherButtonOpensThePriceListScreen() throws Exception {
		AppRun.member("M0002", "kunci-m0002");
		IsiPulsaActivity_en screen = AppRun.openPriceList();

		assertTrue(screen.findViewById(R.id.toolbar) instanceof Toolbar);
		assertNotNull(screen.getSupportActionBar());
		assertTrue(screen.findViewById(R.id.operator) instanceof Spinner);
		assertTrue(screen.findViewById(R.id.list) instanceof ListView);
	}
}
