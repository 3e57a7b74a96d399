/*
 * Builds person search result rows from gson map items, reusing rows through a KqPersonViewBean
 * kept in each row's tag, and asks SearchPersonListActivity for the next page when the last row is
 * drawn. Photos go through a shared AsyncImageLoader. Each photo ImageView is tagged with its URL,
 * so a bitmap that arrives late lands only on a view still tagged with that URL. close() shuts the
 * loader down.
 */
package com.pelderen.kq.checkin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.internal.LinkedTreeMap;
import com.pelderen.R;
import com.pelderen.defined.adapter.ListViewAdapter;
import com.pelderen.kq.checkin.SearchPersonListActivity;
import com.pelderen.util.AsyncImageLoader;

import java.util.List;
import java.util.Map;

public class SearchPersonListViewAdapter extends ListViewAdapter {
	
	/**
	 * loadBitmap returns a bitmap or null, and it also takes a callback that receives a bitmap
	 * together with its URL.
	 */
	AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * The image callback searches this list for the tagged view, and only the six-argument
	 * constructor sets it.
	 */
	ListView listView;
	
	public SearchPersonListViewAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
	
	public SearchPersonListViewAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, ListView listView) {
		super(context, data, resource, from, to);
		this.listView = listView;
	}
	
	public void close(){
		asyncImageLoader.shutDown();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);
		
		SearchPersonListActivity searchPersonListActivity = (SearchPersonListActivity) obj;
		Log.i("position---->", position + "");
		int c = getCount();
		// Reaching the last position (count - 1) asks the activity for the next page and shows its
		// loading footer, if loadable() allows it.
		if (c == (position + 1) && searchPersonListActivity.loadable()) {
			Log.i("getCount()", c + "");
			Log.i("pagesize", searchPersonListActivity.pageSize + "");
			
			LinearLayout kqPersonLoading = (LinearLayout) searchPersonListActivity.findViewById(R.id.kqPersonLoading);
			searchPersonListActivity.getData();

			if (kqPersonLoading != null)
				kqPersonLoading.setVisibility(View.VISIBLE);
		} 
		
		// Each item must be a LinkedTreeMap of strings, keyed by photo, name, posname and
		// unitdeptname. A missing key yields null.
		LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>) getItem(position);
		
        String photoURL = map.get("photo");
        String name = map.get("name");
        String posname = map.get("posname");
        String unitdeptname = map.get("unitdeptname");
        
        View rowView = convertView;
        KqPersonViewBean viewCache;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.kq_person_list_item, null);
            
            viewCache = new KqPersonViewBean(rowView);
            
            rowView.setTag(viewCache);
        } else {
            viewCache = (KqPersonViewBean) rowView.getTag();
        }

        // recycled rows must show the current person too
        viewCache.getName().setText(name);
        viewCache.getPosname().setText(posname);
        viewCache.getUnitdeptname().setText(unitdeptname);

        ImageView imageView = viewCache.getImage();
        // The URL tag lets the callback find this view later. If the row is recycled for another
        // person first, the tag changes and findViewWithTag no longer matches the old URL.
        imageView.setTag(photoURL);
        
        Bitmap cachedImage = asyncImageLoader.loadBitmap(photoURL, new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                        ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                        if (imageViewByTag != null) {
                            imageViewByTag.setImageBitmap(imageDrawable);
                        }
                    }
                });
        
        // Null means no bitmap is available yet, so the placeholder photo stays until the callback
        // sets the real one.
        if (cachedImage == null) {
        	imageView.setImageResource(R.drawable.photo);
        } else {
        	imageView.setImageBitmap(cachedImage);
        }
        
        return rowView;
	}
}
