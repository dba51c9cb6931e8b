/*
 * Adapts the bookings list of a BookingHistoryParams to a ListView, with one row per booking
 * showing its date, reference ID and price. Tapping a row writes that booking's job_id into the
 * static StatusDetailsActivity.JOB_ID and then starts StatusDetailsActivity. history.bookings must
 * be non-null, because getCount calls size on it.
 */
package com.ralbevio.ralbevio.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbevio.ralbevio.R;

public class BookingHistoryAdapter extends BaseAdapter {

	BookingHistoryParams history;
	private LayoutInflater mLayoutInflater;
	Context _context;

	public BookingHistoryAdapter(Context context, BookingHistoryParams history) {
		this.history = history;
		_context = context;
		mLayoutInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return history.bookings.size();
	}

	@Override
	public Object getItem(int position) {
		return history.bookings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item ID, since bookings carry no numeric key here.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; a new one is inflated only when none is offered.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.booking_history_adapter, null);
		}

		final TextView txtDate = (TextView) convertView.findViewById(R.id.textView_date);
		final TextView txtTripNo = (TextView) convertView.findViewById(R.id.textView_trip_no);
		final TextView txtPrice = (TextView) convertView.findViewById(R.id.textView_amount);

		txtDate.setText(history.bookings.get(position).date);
		txtTripNo.setText(history.bookings.get(position).ref_id);
		txtPrice.setText(history.bookings.get(position).price);

		// A fresh listener is set on every bind, so a recycled row opens the booking at its
		// current position rather than the old one.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StatusDetailsActivity.JOB_ID = history.bookings.get(position).job_id;
				_context.startActivity(new Intent(_context, StatusDetailsActivity.class));
			}
		});

		return convertView;
	}

}
