/*
 * Binds a list of contact maps to list rows, reusing inflated rows through a ViewHolder kept in
 * each view's tag. Each row shows the map's name, pos and org text, an optional selection checkbox
 * and a photo fetched through AsyncImageLoader. Checking or unchecking a box writes "true" or
 * "false" to the map's isChecked entry and adds the map to, or removes it from,
 * mSelectedContactMap under dbpre+a0100. setRootView and setmSelectedContactMap must be called
 * before rows are bound or clicked, because the image callback searches the looked-up ListView and
 * the checkbox listener uses rootView and the selection map.
 */
package com.pelderen.contacts.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderen.R;
import com.pelderen.contacts.ContactsListFragment;
import com.pelderen.util.AsyncImageLoader;

import java.util.List;
import java.util.Map;

public class ContactsListAdapter extends BaseAdapter {
	/**
	 * Row maps in display order. getItem returns the map itself, and the checkbox listener changes
	 * these maps in place.
	 */
	private List<Map<String,Object>> mData;
	private int mResource;    //列表项布局id
	private LayoutInflater mInflater;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private ListView listView;
	private Map<String,Object> mSelectedContactMap;
	/**
	 * A View visibility constant applied to each row's checkbox. Check state is only bound and
	 * tracked when it is VISIBLE.
	 */
	private int mCheckBoxShow = android.view.View.GONE;
	public int mScroll;              //为0时才处理勾选
	public Object obj=null;
	public void setmScroll(int mScroll) {
		this.mScroll = mScroll;
	}
	public void setObj(Object obj) {
		this.obj = obj;
	}

	public void setmCheckBoxShow(int mCheckBoxShow) {
		this.mCheckBoxShow = mCheckBoxShow;
	}

	private View rootView;

	public void setmSelectedContactMap(Map<String, Object> mSelectedContactMap) {
		this.mSelectedContactMap = mSelectedContactMap;
	}

	/**
	 * Also looks up the ListView that the image callbacks search by tag, so call this before any
	 * photo finishes loading.
	 */
	public void setRootView(View rootView) {
		this.rootView = rootView;
		prepare();
	}
	private void prepare() {
		 listView = (ListView) rootView.findViewById(R.id.contactlistview);
	}

	public ContactsListAdapter(Context context,List<Map<String,Object>> mData,int resource) {
		this.mData = mData;
		this.mResource = resource;
		mInflater = (LayoutInflater)context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent) {
		return createViewFromResource(position,convertView,parent,mResource);
	}
	private View createViewFromResource(int position,View convertView,
			ViewGroup parent,int resource) {
		View view;
		ViewHolder holder = null;

		// A null convertView means there is no recycled row, so a new one is inflated. Otherwise
		// the holder in the row's tag is reused, and its checkbox may still carry an earlier row's
		// listener and state.
		if(convertView == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(resource,null);
			holder.selectbox=(CheckBox)view.findViewById(R.id.selectbox);
			holder.img = (ImageView) view.findViewById(R.id.photo);
			holder.name=(TextView)view.findViewById(R.id.username_txtView);
			holder.pos=(TextView)view.findViewById(R.id.pos_txtView);
			holder.org=(TextView)view.findViewById(R.id.org_txtView);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}

		view.setId(position);

		bindView(position,holder);

		return view;
	}
	private void bindView(final int ipos,final ViewHolder holder) {
		holder.name.setText((String) mData.get(ipos).get("name"));
		holder.pos.setText((String)mData.get(ipos).get("pos"));
		holder.org.setText((String)mData.get(ipos).get("org"));
		holder.selectbox.setVisibility(mCheckBoxShow);
		
		if(mCheckBoxShow==android.view.View.VISIBLE){
			String checked = (String) mData.get(ipos).get("isChecked");
			if(checked==null || checked.length()==0)
				checked="";
			holder.selectbox.setOnCheckedChangeListener(null); // a reused row's listener is for its former position
			// Only the exact string "true" checks the box; a missing or empty value leaves it
			// unchecked.
			if ("true".equals(checked)) {
				holder.selectbox.setChecked(true);
			}else {
				holder.selectbox.setChecked(false);
			}
			holder.selectbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// A change made while the list scrolls is ignored, so the box can look checked
					// while the map and the selection map stay unchanged.
					if(mScroll==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						//当前选中条目数据
						final CompoundButton butView=buttonView;
						Map<String,Object> currnode = mData.get(ipos);
						final String a0100 = (String) currnode.get("a0100");
						final String dbpre = (String) currnode.get("dbpre");
						String phone=(String) currnode.get("phone");
						final String name=(String) currnode.get("name");
						if(isChecked) {
							// In mode "2", the phone number is first looked up among the device's
							// phone contacts, and the user is asked to confirm if it is already
							// there.
							if (ContactsListFragment.okFunctionType.equals("2")) {
								// 判断是否已有该联系人
								String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
								Cursor cursor=rootView.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Phone.NUMBER+" = ?", new String[] { String.valueOf(phone) }, null);
								if (cursor.moveToNext()) { //此电话号码已存在
									AlertDialog.Builder builder=new AlertDialog.Builder(rootView.getContext());
									builder.setCancelable(false);
									builder.setTitle(R.string.contacts_person_exist).setMessage(name+":"+phone);
									builder.setCancelable(false);
									builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											// OK confirms the selection in the same way as the
											// path where the number is not yet on the device.
											mSelectedContactMap.put(dbpre+a0100, mData.get(ipos));
											mData.get(ipos).put("isChecked", String.valueOf(true));
										}
									});
									builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Unchecking fires this listener again; if it is still
											// attached and the list is idle, its unchecked branch
											// removes the key from the selection map.
											butView.setChecked(false);
											mData.get(ipos).put("isChecked", String.valueOf(false));
											dialog.dismiss();
										}
									});
									builder.show();
								}else {
									mSelectedContactMap.put(dbpre+a0100, currnode);
									currnode.put("isChecked", String.valueOf(true));
								}
							}else {
								mSelectedContactMap.put(dbpre+a0100, currnode);
								currnode.put("isChecked", String.valueOf(true));
							}
								
						} else {
							// The key matches the one used when adding; e.g. dbpre "Usr" and a0100
							// "00001" give "Usr00001".
							mSelectedContactMap.remove(dbpre+a0100);
							currnode.put("isChecked", String.valueOf(isChecked));
						}
					}			
				}
			});
		}
										
		//img
		String photoURL = (String) mData.get(ipos).get("photo");
		ImageView imageView = holder.img;
		
		if(photoURL != null && photoURL.length() != 0) {
			// Tagging the view with its URL lets the callback find the row still showing that URL.
			// A row recycled for another contact no longer matches, so its image is not
			// overwritten.
			imageView.setTag(photoURL);
			Bitmap cachedImage = asyncImageLoader.loadBitmap(photoURL, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					
					if (imageViewByTag != null) {
						imageViewByTag.setImageBitmap(imageBitmap);
					}
				}
			});
			
			// A null result means the image is not cached yet, so a placeholder shows until the
			// callback sets the bitmap.
			if(cachedImage == null) {
				imageView.setImageResource(R.drawable.photo);
			}else {
				imageView.setImageBitmap(cachedImage);
			}
		}else {
			imageView.setImageResource(R.drawable.photo);
		}	
	}

	/**
	 * Caches a row's child views so that findViewById runs only once per inflated row.
	 */
	final class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView pos;
		public TextView org;
		public CheckBox selectbox;
		public TextView next;
	}
}
