/*
 * Shows a list of driver jobs. setListData appends fixed entries to CustomListViewValuesArr, and
 * onCreate then binds that list to the list view through DriverJobListAdapter. Because the list is
 * filled before the adapter is attached, all entries appear on the first draw without
 * notifyDataSetChanged.
 */
package com.ralbevio.ralbevio.Driver;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ListView;

import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.adapter.DriverJobListAdapter;
import com.ralbevio.ralbevio.model.DriverJobItemModel;

import java.util.ArrayList;

public class DriverJobActivity extends ActionBarActivity {
	ListView listView;
	DriverJobListAdapter adapter;
	Chronometer chronometer1;
	public ArrayList<DriverJobItemModel> CustomListViewValuesArr = new ArrayList<DriverJobItemModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_driver_job);
		 this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 setListData();
		listView= ( ListView )findViewById( R.id.listView_jobitems );
		adapter=new DriverJobListAdapter( this,  CustomListViewValuesArr);
		listView.setAdapter( adapter );
		
	}
	public void setListData()
	{
		
		// Bounds 0 to 10 give eleven identical entries; each call appends, so calling it again
		// would double the list.
		for (int i = 0; i <11; i++) {

			final DriverJobItemModel sched= new DriverJobItemModel();

			/* Firstly take data in model object */
			sched.setDate( "12-4-2015" );
			sched.setTime( "11:00AM" );
			sched.setPickup( "AL TIMU");
			sched.setDropOff( "AL THUHA");
			

			/* Take Model Object in ArrayList */
			CustomListViewValuesArr.add( sched );
		}
	}


}
