/*
 * Binds each employee map (photo, name, info, org) into a recycled list row, loads photos
 * asynchronously, and asks for more data when the last row is drawn. getView casts the inherited
 * obj to EmpListFragment. It uses the fragment to decide whether to fetch the next page, and
 * whether to show an end-of-data footer with the result count. The image callback finds its target
 * ImageView by URL tag, so a row that has been recycled for another employee is not overwritten.
 * close shuts the shared loader down.
 */
package com.pelderen.emp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.pelderen.R;
import com.pelderen.defined.adapter.ListViewAdapter;
import com.pelderen.util.AsyncImageLoader;
import com.pelderen.util.fragment.EmpListFragment;

import java.util.List;
import java.util.Map;

public class EmpListViewAdapter extends ListViewAdapter {

	private AsyncImageLoader asyncImageLoader = null;// 图片加载线程
	private Context mcontext = null;
	private ListView listView = null;
	private LinearLayout Loading_layout = null;
	private View rootView = null;
	/**
	 * Same list handed to the superclass; its size marks the last position and gives the total
	 * shown in the footer.
	 */
	private List resultlist = null;
	
	public EmpListViewAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {

		super(context, data, resource, from, to);
		asyncImageLoader = new AsyncImageLoader();
	}

	/**
	 * getView reads listView and Loading_layout, which only this constructor sets from rootView.
	 */
	public EmpListViewAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, View rootView) {

		super(context, data, resource, from, to);
		asyncImageLoader = new AsyncImageLoader();
		this.rootView = rootView;
		this.resultlist = data;
		this.mcontext = context;
		listView = (ListView) rootView.findViewById(R.id.search_result_listview);
		Loading_layout = (LinearLayout) rootView.findViewById(R.id.Loading_layout);
	}

	@Override
	public void close() {
		// Stops the loader shared by every row of this adapter.
		asyncImageLoader.shutDown();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		super.getView(position, convertView, parent);
		
		EmpListFragment objectListFragment = (EmpListFragment)obj;
		//当用户滚动到最后一条记录时会自动加载后续的数据
		int c = getCount();
		// Example: with 20 rows, drawing position 19 gives c == position + 1, so getData runs only
		// if loadable() allows it.
		if (c == position + 1) {
			if(objectListFragment.loadable()){
				LinearLayout Loading = (LinearLayout) objectListFragment.getRootView()
					.findViewById(R.id.Loading_layout);
				objectListFragment.getData();
				if(Loading != null){
					Loading.setVisibility(View.VISIBLE);
				}	
			}
						
		}

		// A missing key yields null, so the text is empty and the photo URL tag is null.
		LinkedTreeMap<String, String> map = (LinkedTreeMap<String, String>) getItem(position);
		String photoURL = map.get("photo");
		String name = map.get("name");
		String info = map.get("info");
		String org = map.get("org");

		ViewCache viewCache;
		View rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.emp_query_objlist_item, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		viewCache.getInfo().setText(info);
		viewCache.getName().setText(name);
		viewCache.getOrg().setText(org);
		ImageView imageView = viewCache.getImage();
		// Retagging a recycled row with its new URL means a late callback for the old URL no
		// longer finds this view.
		imageView.setTag(photoURL);

		Bitmap cachedImage = asyncImageLoader.loadBitmap(photoURL,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(imageDrawable);
						}

					}
				});

		// The placeholder stays until the callback sets the downloaded bitmap on the view tagged
		// with that URL.
		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.photo);
		} else {
			imageView.setImageBitmap(cachedImage);

		}

		if(objectListFragment.isIsendData()){
			// Example: with 35 results, only position 34 shows the footer, with {0} in countperson
			// replaced by 35 and the spinner hidden; other rows hide it.
			if(position==resultlist.size()-1){
				objectListFragment.setIsendData(true);
				TextView loading_tv = (TextView) Loading_layout.findViewById(R.id.loading_tv);
				loading_tv.setText(mcontext.getString(R.string.countperson).replace("{0}", String.valueOf(resultlist.size())));
				ProgressBar loading_pb = (ProgressBar) Loading_layout.findViewById(R.id.loading_pb);
				loading_pb.setVisibility(View.GONE);
				Loading_layout.setVisibility(View.VISIBLE);
			}else{
				Loading_layout.setVisibility(View.GONE);
			}						
		}			
		return rowView;
	}

	
}
