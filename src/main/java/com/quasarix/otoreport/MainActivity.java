package com.quasarix.otoreport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The home screen: opens the price list and runs the notification check. Opened with the extra
 * "keluar" (the app lock's Cancel), it finishes, which closes the app.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("keluar", false)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_main);

		findViewById(R.id.btnPriceList).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, IsiPulsaActivity_en.class));
			}
		});

		new CekNotif(this).execute();
	}
}
