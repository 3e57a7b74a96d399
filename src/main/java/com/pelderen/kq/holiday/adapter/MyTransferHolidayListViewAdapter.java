/*
 * Extends the shared list adapter so that drawing the last row of a holiday list starts loading
 * the next page. getView first renders the row through the superclass, then reads obj: a
 * MyTransferHolidayFragment is used as such, and any other value is cast to HolidayDetailFragment.
 * Either way, the fragment's getData() is called and its loading bar is shown.
 */
package com.pelderen.kq.holiday.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelderen.R;
import com.pelderen.defined.adapter.ListViewAdapter;
import com.pelderen.kq.holiday.HolidayDetailFragment;
import com.pelderen.kq.holiday.MyTransferHolidayFragment;

import java.util.List;
import java.util.Map;

public class MyTransferHolidayListViewAdapter extends ListViewAdapter {

    public MyTransferHolidayListViewAdapter(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
    
    public View getView(int position, View convertView, ViewGroup parent){
        View view = super.getView(position, convertView, parent);
        if(obj instanceof MyTransferHolidayFragment){
            MyTransferHolidayFragment myTransferHolidayFragment=(MyTransferHolidayFragment)obj;
            int c=getCount();
            // position is zero-based, so with 10 rows only position 9 matches; the check runs on
            // every redraw of that row, leaving loadable() to decide whether another request goes
            // out.
            if(c==position+1&&myTransferHolidayFragment.loadable()){
                LinearLayout myTransferHolidayLoading = (LinearLayout)myTransferHolidayFragment.view.findViewById(R.id.myTransferHolidayLoading);
                myTransferHolidayFragment.getData();
                if(myTransferHolidayLoading!=null){
                    myTransferHolidayLoading.setVisibility(View.VISIBLE);
                }
            }
        }else{
            HolidayDetailFragment holidayDetailFragment=(HolidayDetailFragment)obj;
            int c=getCount();
            if(c==position+1&&holidayDetailFragment.loadable()){
                // The loading bar is looked up with the same view id as in the other branch.
                LinearLayout kqHolidayDetailLoading = (LinearLayout)holidayDetailFragment.view.findViewById(R.id.myTransferHolidayLoading);
                holidayDetailFragment.getData();
                if(kqHolidayDetailLoading!=null){
                    kqHolidayDetailLoading.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }
}
