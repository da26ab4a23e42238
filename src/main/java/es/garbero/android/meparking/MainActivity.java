package es.garbero.android.meparking;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Second screen on a phone: dates and parking list. StartActivity's code copes with the fragments
 * of this layout, so only the layout and the map menu entry differ.
 */
public class MainActivity extends StartActivity {

	@Override
	public void setContentView(int layoutResID) {
		// StartActivity.onCreate sets layout_start2; this screen has its own
		super.setContentView(R.layout.layout_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.action_map)
			return super.onOptionsItemSelected(item);

		Intent i = new Intent(this, MapActivity.class);
		startActivity(i);
		return true;
	}
}
