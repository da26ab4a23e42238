/*
 * Lists the zones of Maps_table, ordered by idOrder, through a CursorLoader that feeds a
 * SimpleCursorAdapter showing only NAME. A tap reads the row again by its _ID, copies the zone's
 * id, list, zone number, centre and zoom into shPrefs, then tells the MapaListener whether the
 * chosen zone differs from the stored one. restartMyLoader runs the query again.
 */
package es.garbero.android.meparking;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

/**
 * Lists the zones (Maps_table) by idOrder. A tap stores the zone in shPrefs and tells the listener.
 */
public class FragListCentrados extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Identifies this fragment's loader in its LoaderManager.
	 */
	private static final int LOADER_CENT = 2;

	public interface MapaListener
	{
		void onMapSelected(boolean isDiferent);
	}

	SimpleCursorAdapter adapter = null;
	private MapaListener listener;

	@Override
	public void onActivityCreated(Bundle status)
	{
		super.onActivityCreated(status);
		// The adapter starts with no cursor; onLoadFinished supplies it, and its _ID column
		// becomes the id passed to onListItemClick.
		adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
				new String[] {ParkingProvider.Maps.NAME}, new int[] {android.R.id.text1}, 0);
		setListAdapter(adapter);
		getLoaderManager().initLoader(LOADER_CENT, null, this);
	}

	public void setMapaListener(MapaListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// Without a listener a tap doesn't store the selection, as in FragmentList.
		if(listener == null) return;
		shPrefs prefs = new shPrefs(getActivity());
		Centrado cm = new Centrado();
		// If the row is gone since the list loaded, nothing is stored or reported.
		if(! cm.get(getActivity().getContentResolver(), (int)id) ) return;
		// Compared before setCentrado overwrites the stored zone: stored 3 and tapped 3 gives
		// false.
		boolean isDiferent = (prefs.getCentrado() != cm.getId());
		prefs.setCentrado(cm.getId());
		prefs.setIdList(cm.getIdList());
		prefs.setZona(cm.getIdZona());
		prefs.setLat(cm.getLat());
		prefs.setLon(cm.getLon());
		prefs.setZoomLevel(cm.getZoom());
		listener.onMapSelected(isDiferent);
	}

	public void restartMyLoader()
	{
		try {
			// An IllegalStateException from the loader manager is ignored, so the call then does
			// nothing.
			getLoaderManager().restartLoader(LOADER_CENT, null, this);
		} catch (IllegalStateException e) {}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle)
	{
		return new CursorLoader(getActivity(), ParkingProvider.CONTENT_URI_MAPS, null, null, null, ParkingProvider.Maps.ID_ORDER);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		adapter.swapCursor(null);
	}
}
