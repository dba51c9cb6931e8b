/*
 * Backs a ListView with the given job list. The list is held by reference, so changes to it show
 * once notifyDataSetChanged is called. getView reuses recycled rows and sets all four text views
 * every time, so a recycled row never keeps another job's text.
 */
package com.ralbevio.ralbevio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.model.DriverJobItemModel;

import java.util.ArrayList;

/**
 * Shows each job's date, time, pickup and drop-off in a driver_job_item row.
 */
public class DriverJobListAdapter extends BaseAdapter {

	ArrayList<DriverJobItemModel> jobs;
	private LayoutInflater mLayoutInflater;

	public DriverJobListAdapter(Activity activity, ArrayList<DriverJobItemModel> jobs) {
		this.jobs = jobs;
		mLayoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return jobs.size();
	}

	@Override
	public Object getItem(int position) {
		return jobs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the ListView adds the row itself.
			convertView = mLayoutInflater.inflate(R.layout.driver_job_item, parent, false);
		}
		DriverJobItemModel job = jobs.get(position);
		((TextView) convertView.findViewById(R.id.textView_job_date)).setText(job.getDate());
		((TextView) convertView.findViewById(R.id.textView_job_time)).setText(job.getTime());
		((TextView) convertView.findViewById(R.id.textView_job_pickup)).setText(job.getPickup());
		((TextView) convertView.findViewById(R.id.textView_job_dropoff)).setText(job.getDropOff());
		return convertView;
	}
}
