/*
 * Lists the parkings of the current list id whose availability is 0 or 3, sorted by price or by
 * distance. A CursorLoader queries ParkingProvider and feeds a ListadoAdapter; the two sort
 * buttons change sortType and restart the loader. Each "myGPSevent" broadcast received while
 * resumed starts an UpdateDistanceTask, which rewrites the available parkings' distances in the
 * provider and then restarts the loader so the rows pick up the new values. A tap stores the
 * parking id in preferences and notifies the ParkingListener; a long press stores it and opens
 * InfoActivity.
 */
package es.garbero.android.meparking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class FragmentList extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Only loader id that onCreateLoader handles; any other id yields null.
     */
    private static final int LOADER_DISP = 0;

	/**
	 * Called on a row tap after the id is saved in preferences; with no listener set, taps are
	 * ignored.
	 */
	public interface ParkingListener
	{
		void onParkingSelected(int idParking);
	}
	
	ProgressDialog pbWait;
	CursorAdapter adapter = null;
	/**
	 * Latest distance task. A newer broadcast or onPause cancels it, and the task checks for
	 * cancellation before each row.
	 */
	private AsyncTask<Float, Void, Integer> TaskUpdateDistance = null;
	TextView tvPrice = null;
	TextView tvNear = null;
	/**
	 * SORT_PRICE sorts by price and SORT_DIST by distance. Any other value sorts by price but
	 * selects neither button.
	 */
	int sortType = shPrefs.SORT_PRICE;
	
	SearchCond mlSearchCond=null;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		return inflater.inflate(R.layout.layout_frg_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle status)
	{
		super.onActivityCreated(status);
		tvNear = (TextView)getActivity().findViewById(R.id.btnNear);    	
    	tvPrice = (TextView)getActivity().findViewById(R.id.btnPrice);    	
    	final ListView listView = (ListView)getActivity().findViewById(R.id.listView1);
		adapter = new ListadoAdapter(getActivity(), null, 0);
		listView.setAdapter(adapter);
		
        listView.setLongClickable(true);           
		// A fresh start takes the sort order from preferences; a recreation takes the value saved
		// by onSaveInstanceState.
		if(status==null)
                {
                	shPrefs prefs = new shPrefs(getActivity());
                	sortType = prefs.getSortList();
                }     
               else
               {
            	   sortType = status.getInt("sortType");
               }
               // Needs tvNear and tvPrice, which are assigned at the top of this method.
               setBtnState();
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	public void onItemClick(AdapterView<?> listview, View view, int position, long id)
        	{
        		if(listener == null) return;
            	shPrefs prefs = new shPrefs(getActivity());
            	// Column 0 of the loader's projection is _id, so getInt(0) gives the parking id.
            	int idPkg = ((Cursor) listview.getAdapter().getItem(position)).getInt( 0 );
            	prefs.setIdParking( idPkg );
            	listener.onParkingSelected(idPkg);            	
         	}
        });
        
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
        	public boolean onItemLongClick(AdapterView<?> listview, View container, int position, long id)
        	{
            	shPrefs prefs = new shPrefs(getActivity());
            	int idPkg = ((Cursor) listview.getAdapter().getItem(position)).getInt( 0 );
            	prefs.setIdParking( idPkg );           	
            	Intent i = new Intent( getActivity(), InfoActivity.class);
            	startActivity(i);            	
            	return( true );
        	}
        });

        
        tvPrice.setOnClickListener( new View.OnClickListener()
        {        	
    		@Override
    		public void onClick(View v)
    		{
    			// Tapping the order already chosen does nothing. Otherwise the loader re-queries
    			// with the new ORDER BY and the buttons are updated.
    			if(sortType != shPrefs.SORT_PRICE)
    			{
    				sortType=shPrefs.SORT_PRICE;
    				restartMyLoader();
    				setBtnState();
    			}
    		}
    	}); 
        
        tvNear.setOnClickListener( new View.OnClickListener()
        {        	
    		@Override
    		public void onClick(View v)
    		{
    			if(sortType != shPrefs.SORT_DIST)
    			{
    				sortType=shPrefs.SORT_DIST;
    				restartMyLoader();
    				setBtnState();
    			}
    		}
    	});		
        
	}

	@Override
    public void onResume()
    {
		super.onResume();
	    // initLoader reuses an existing loader for this id, so resuming does not re-query by
	    // itself.
	    getLoaderManager().initLoader(LOADER_DISP, null, this);
        // The receiver is registered only between onResume and onPause, so distances update only
        // while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("myGPSevent"));		    
    }
 
	@Override
    public void onPause()
    {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    	if ( TaskUpdateDistance != null)
    		TaskUpdateDistance.cancel(true);		
    	super.onPause();
    }	

	@Override
    public void onSaveInstanceState(Bundle b)
    {
		// Read back in onActivityCreated when the fragment is recreated.
		b.putInt("sortType", sortType);
		super.onSaveInstanceState(b);
    }
	
	
	private ParkingListener listener;
	public void setParkingListener(ParkingListener listener)
	{
	    this.listener = listener;
	}

    private void setBtnState()
    {
		if(sortType==shPrefs.SORT_DIST)
			tvNear.setSelected(true);
		else      	
			tvNear.setSelected(false);
		
		if(sortType==shPrefs.SORT_PRICE)
			tvPrice.setSelected(true);
		else      	
			tvPrice.setSelected(false);    	
    }    
	
	
	/**
	 * Location.distanceBetween writes metres into dist[0]; dividing by 1000 gives km, e.g. 2500 m
	 * gives 2.5.
	 */
	private float CalcDist(double lat, double lon, double newLat, double newLon)
    {
		float dist[] = new float[1];
		Location.distanceBetween(lat, lon, newLat, newLon, dist);
		return( dist[0]/1000 );
    }	

	
    // Our handler for received Intents. This will be called whenever an Intent
    // with an action named "myGPSevent" is broadcasted.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {   
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	// Missing extras default to 0, giving distances from latitude 0, longitude 0.
        	double latitude = intent.getDoubleExtra("latitude", 0);
        	double longitude = intent.getDoubleExtra("longitude", 0);
        	
    		if ( TaskUpdateDistance != null)
    			TaskUpdateDistance.cancel(true);
    		// Coordinates are narrowed to float because the task takes Float arguments.
    		TaskUpdateDistance = new UpdateDistanceTask().execute( (float)latitude, (float)longitude );  	
        }
    };

    
    private class UpdateDistanceTask extends AsyncTask<Float, Void, Integer>
    {
		@Override
		protected Integer doInBackground(Float... coords)
		{
			// Returns 0 when the fragment is detached, so onPostExecute does not restart the
			// loader.
			Activity act = getActivity();
			if(act==null) return( 0 );		
			            
	    	ContentResolver cr = getActivity().getContentResolver();
	    	final String[] projection = new String[] {"_id", "lat", "lon" };         
	    	// Covers the available parkings of every list, not only the list shown, since the
	    	// selection has no idList term.
	    	final String selection = "disp=? OR disp=?";  
	    	final String[] selectionArgs = new String[] {"0","3"}; 
	    	Cursor cPkgsDisp =  cr.query( ParkingProvider.CONTENT_URI_BASE, projection, selection, selectionArgs, null);
	    	if(cPkgsDisp==null) return( 0 );
	    	// One ContentValues and one argument array are reused; each pass overwrites their
	    	// single entry.
	    	ContentValues cv = new ContentValues();
	    	int nParkings = cPkgsDisp.getCount();
			cPkgsDisp.moveToFirst();
			String selArgs[] = new String[1];
			for (int i=0; i<nParkings; i++)
			{				
				// Closes the cursor before leaving early; the result 0 means no restart.
				if(isCancelled()) { cPkgsDisp.close(); return( 0 ); }
				int id = cPkgsDisp.getInt(0);
				float lat = cPkgsDisp.getFloat(1);
				float lon = cPkgsDisp.getFloat(2);
	
				cv.put("distancia", CalcDist(lat, lon, coords[0], coords[1] ) );
				selArgs[0] = Integer.toString(id);
				// One provider update per parking, keyed by its _id.
				cr.update(ParkingProvider.CONTENT_URI_BASE, cv, "_id=?",selArgs);
				cPkgsDisp.moveToNext();
			}
			cPkgsDisp.close();
			return( 1 );
		}
		
    	@Override
    	protected void onPostExecute(Integer res)
    	{   		
    		// Re-running the query lets the rows show, and when sorting by distance re-sort by,
    		// the new values.
    		if(res==1)
    			restartMyLoader();
    	}		
    }

    
    /**
     * Binds rows by column: index 1 is the name from the loader's projection. distancia and precio
     * are looked up by name and shown with one and two decimals in the default locale, e.g. 3.456
     * shows as "3.5Km" and 1.5 as "1.50".
     */
    public class ListadoAdapter extends CursorAdapter
    {

        public ListadoAdapter(Context context, Cursor c, int flag)
        {
            super(context, c, flag);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            //extract all column data
            TextView pkgName = (TextView) view.findViewById(R.id.pkg_name);
            TextView pkprice = (TextView) view.findViewById(R.id.pkg_price);
            TextView pkdist = (TextView) view.findViewById(R.id.pkg_dist);
 
            pkgName.setText(cursor.getString(1));

            pkdist.setText( String.format("%.1f", cursor.getFloat(cursor.getColumnIndex("distancia") ) ) + "Km");
            pkprice.setText( String.format("%.2f", cursor.getFloat(cursor.getColumnIndex("precio") ) ));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            return getActivity().getLayoutInflater().inflate(R.layout.row_list, null);
        }
    }
    
 
	@Override
	public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle)
	{
		Loader<Cursor> loader;
	    switch (loaderID)
	    {
	        case LOADER_DISP:
	        {
	        	shPrefs prefs = new shPrefs(getActivity());	      	
	        	String[] projection = new String[] {"_id","name","precio","distancia","idList"};
	        	// Rows must belong to the list id from preferences and have availability 0 or 3,
	        	// the same levels the distance task updates.
	        	String selection = "idList=? AND (disp=? OR disp=? )";  
	        	String[] selectionArgs = new String[] {"" + prefs.getIdList(),"0","3"};         
	        	// Ascending order: distance for SORT_DIST, price otherwise.
	        	String s = (sortType==shPrefs.SORT_DIST) ? "distancia" : "precio";
	        	loader = new CursorLoader( getActivity(), ParkingProvider.CONTENT_URI_BASE, projection, selection, selectionArgs, s); 
	            break;
	        }

	        default:
	            loader = null;
	            break;
	    }
	    return loader;
	  }
	
	@Override
	public void onLoadFinished (Loader<Cursor> loader, Cursor data)
	{
        shPrefs prefs = new shPrefs(getActivity());
        // When preferences report no working connection, the list is emptied even if the query
        // returned rows.
        if(! prefs.getConexionOk() ) 
        	adapter.changeCursor(null);
	    else 
	    	adapter.changeCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// Detaches the loader's cursor from the adapter, leaving the list empty.
		adapter.changeCursor(null);		
	}

	/**
	 * getLoaderManager throws IllegalStateException when the fragment is not attached, e.g. when a
	 * distance task or button finishes after the fragment left its activity. Catching it makes the
	 * call do nothing then.
	 */
	public void restartMyLoader()
	{
	    try {
	    	getLoaderManager().restartLoader(LOADER_DISP, null, this);
	    } catch (IllegalStateException e) {}
	}

}
