/*
 * Adjusts each check-in trail row that the base ListViewAdapter builds, and asks for the next page
 * when the last row is drawn. The owner stored in obj is either a LocusListActivity or a
 * LocusListFragment. Both supply the loadable() and getData() calls that drive paging, and the
 * loading footer comes from the owner's layout.
 */
package com.pelderen.kq.checkin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelderen.R;
import com.pelderen.defined.adapter.ListViewAdapter;
import com.pelderen.kq.checkin.LocusListActivity;
import com.pelderen.kq.checkin.LocusListFragment;

import java.util.List;
import java.util.Map;

public class LocusListViewAdapter extends ListViewAdapter {

	
	
	public LocusListViewAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
		// In the activity, the name column is hidden only while the action bar title equals the
		// kq_myCkeckInRecord string, and is shown for any other title.
		if (obj instanceof LocusListActivity) {
			
			LocusListActivity locusListActivity = (LocusListActivity) obj;
			String title = locusListActivity.getSupportActionBar().getTitle().toString();

			TextView name = (TextView) v.findViewById(R.id.name);

			String myLocus = locusListActivity.getResources().getString(R.string.kq_myCkeckInRecord);
			if (title.equals(myLocus)){
				name.setVisibility(View.GONE);
			} else {
				name.setVisibility(View.VISIBLE);
			}

			int c = getCount();
			// Drawing the last position (count - 1) requests more rows, for example position 9 of
			// 10 rows, but only when the owner's loadable() allows it.
			if (c == (position + 1) && locusListActivity.loadable()) {
				LinearLayout kqLocusLoading = (LinearLayout) locusListActivity
						.findViewById(R.id.kqLocusLoading);
				locusListActivity.getData();

				if (kqLocusLoading != null)
					kqLocusLoading.setVisibility(View.VISIBLE);
			} 
		} else {
			// Any owner that is not the activity is cast to LocusListFragment without a check, and
			// its rows never show the name column.
			LocusListFragment locusListFragment = (LocusListFragment) obj;

			TextView name = (TextView) v.findViewById(R.id.name);

			name.setVisibility(View.GONE);

			int c = getCount();
			if (c == (position + 1) && locusListFragment.loadable()) {
				LinearLayout kqLocusLoading = (LinearLayout) locusListFragment.view
						.findViewById(R.id.kqLocusLoading);
				locusListFragment.getData();

				if (kqLocusLoading != null)
					kqLocusLoading.setVisibility(View.VISIBLE);
			}
		}
		
		return v;
	}
}
