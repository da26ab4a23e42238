package es.garbero.android.meparking;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Map with every parking; the chosen one is centred with its info window.
 */
public class MapActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_map);
		FragmentMapa frgMap = (FragmentMapa) getSupportFragmentManager().findFragmentById(R.id.FrgMap);
		// onLoadFinished then shows the chosen parking
		frgMap.showPois();
	}
}
