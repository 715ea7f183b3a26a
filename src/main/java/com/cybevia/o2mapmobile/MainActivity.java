/*
 * Puts an O2MapSurfaceView in as the whole content of the screen, and passes the activity's pause
 * and resume on to it. The options menu comes from R.menu.main.
 */
package com.cybevia.o2mapmobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The app's start: the map screen, with the options menu.
 */
public class MainActivity extends Activity {
	private O2MapSurfaceView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = new O2MapSurfaceView(this);
		setContentView(mapView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is marked handled but does nothing. Every other item goes to the
		// superclass.
		if (item.getItemId() == R.id.action_settings)
			return true;
		return super.onOptionsItemSelected(item);
	}
}
