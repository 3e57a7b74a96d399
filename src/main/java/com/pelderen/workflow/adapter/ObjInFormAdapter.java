/*
 * Binds workflow object rows (steps or people) to a list item layout, highlights the current row
 * and tracks the user's submit choices. For each row, getView reads the row's map and asks the
 * host fragment for more data when the last row is drawn. Only when the fragment's task id and
 * mSelfApply are both "0" does it wire a checkbox, whose changes update mSelectedMap, mLoadedMap
 * and the row's submitFlag. Person rows load photos asynchronously and later find their ImageView
 * again through listView by URL tag, so setListView must be called before any image finishes
 * loading.
 */
package com.pelderen.workflow.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderen.R;
import com.pelderen.defined.adapter.ListViewAdapter;
import com.pelderen.util.AsyncImageLoader;
import com.pelderen.workflow.ObjInFormListFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjInFormAdapter extends ListViewAdapter {
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Searched by the image callback for the ImageView tagged with a photo URL; it stays null
	 * until setListView is called.
	 */
	private ListView listView;
	/**
	 *记录选择的步骤的map
	 *key:objectId  String类型
	 *value: objectId`选择标示 String类型
	 **/
	private Map<String,Object> mSelectedMap;
	/**
	 *记录总加载的步骤的map
	 *key:objectId  String类型
	 *value: objectId`选择标示 String类型
	 **/
	private Map<String,Object> mLoadedMap;
	/**
	 *标示任务为自动提交任务
	 */
	private String mSelfApply;
	public ObjInFormAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		asyncImageLoader = new AsyncImageLoader();
		mSelectedMap = new HashMap<String,Object>();
		mLoadedMap = new HashMap<String,Object>();
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		super.getView(position, convertView, parent);
		// obj is inherited from ListViewAdapter; this adapter requires it to be an
		// ObjInFormListFragment, or the cast throws ClassCastException.
		ObjInFormListFragment listFragment = (ObjInFormListFragment)obj;
		System.out.println(position);
		int count = getCount();
		// Drawing the last row asks the fragment for more data; with 20 rows, position 19 gives 20
		// == 19+1.
		if (count == (position+1)) {
			listFragment.getData();
		}
		final Map<String, Object> map = (Map<String, Object>)getItem(position);
		String name = (String) map.get("name");//名称
		String desc = (String) map.get("desc");//描述
		final String submitFlag = (String) map.get("submitFlag");//选择标示
		String groupid = (String) map.get("groupId");//分组名称
		String target = (String) map.get("target");//分组标题标示
		String inforType = (String) map.get("infor_type");//标示类型
		String isSelected = (String)map.get("isSelected");//true选中
		final String objectId = (String)map.get("objectId");
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.flow_obj_list_item, null);
			((TextView)convertView.findViewById(R.id.name_txtView)).setText(name);
			((TextView)convertView.findViewById(R.id.desc_txtView)).setText(desc);
		}
		CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.selectbox);
		TextView isSelectedTextView = (TextView)convertView.findViewById(R.id.next_txView);
		// Only the exact string "true" marks the current row; null or any other value hides the
		// marker text and gives a white background.
		if (!"true".equals(isSelected)) {
			isSelectedTextView.setVisibility(View.GONE);
			convertView.setBackgroundResource(android.R.color.white);
		}else if ("true".equals(isSelected)) {
			isSelectedTextView.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.color.selected);
			// The fragment is handed the highlighted row view.
			listFragment.setSelectedView(convertView);
		}
		//如果任务id为0,和当前自己为自动提交的人时,才有那个可选标示
		if ("0".equals(listFragment.getTask_id()) && "0".equals(mSelfApply)) {
			checkBox.setVisibility(View.VISIBLE);
			
			// The listener is attached before setChecked below, so restoring a recycled box's
			// state fires it for this row's objectId and map, not for the row the view last
			// showed.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					String flag = "0";
					if (isChecked) {
						flag = "1";
						// Values join objectId and flag with a backquote, e.g. objectId 42 checked
						// gives "42`1"; unchecked rows are removed rather than stored with "0".
						mSelectedMap.put(objectId, objectId+"`"+flag);
					}else if (mSelectedMap.containsKey(objectId)) {
						mSelectedMap.remove(objectId);
					}
					map.put("submitFlag", flag);
					// mLoadedMap keeps every row seen with its flag, checked or not.
					mLoadedMap.put(objectId, objectId+"`"+flag);
				}
			});
			// Only "1" counts as chosen; null or any other value unchecks the box.
			if ("1".equals(submitFlag)) {
				checkBox.setChecked(true);
				mSelectedMap.put(objectId, objectId+"`"+submitFlag);
			}else {
				checkBox.setChecked(false);
				if (mSelectedMap.containsKey(objectId)) {
					mSelectedMap.remove(objectId);
				}
			}
			// Runs after setChecked, so this value, built from submitFlag as read when the row was
			// bound, is what mLoadedMap holds for the row afterwards.
			mLoadedMap.put(objectId, objectId+"`"+submitFlag);
		}
		// A recycled row may carry the 48 px height of a text row without a group.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// "1" marks a person row with photo, description and group line; any other value is a text
		// row.
		if ("1".equals(inforType)) {
			//人员头像获取
			String photoURL = (String) map.get("photo");
			ImageView imageView = (ImageView)convertView.findViewById(R.id.photo);
			imageView.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.desc_txtView).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.groupid_txtView).setVisibility(View.VISIBLE);
			if (photoURL == null || photoURL.length() == 0) {
				imageView.setImageResource(R.drawable.photo);
			}else {
				// The URL tag lets the callback find this ImageView in listView later; a recycled
				// view gets a new tag, so a late image for its old URL no longer finds it.
				imageView.setTag(photoURL);
				Bitmap bitmap = asyncImageLoader.loadBitmap(photoURL, new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if(imageDrawable!=null){
							// Looked up by tag instead of using the captured view, since by the
							// time the image arrives that view may show another row.
							ImageView imageViewByTag = (ImageView)listView.findViewWithTag(imageUrl);
							if(imageViewByTag!= null){
								imageViewByTag.setImageBitmap(imageDrawable);
							}
						}
					}
				});
				// A null return keeps the placeholder until the callback fills it in.
				if (bitmap == null) {
					imageView.setImageResource(R.drawable.photo);
				}else {
					imageView.setImageBitmap(bitmap);
				}
			}
		}else {
			//文字
			convertView.findViewById(R.id.desc_txtView).setVisibility(View.GONE);
			convertView.findViewById(R.id.photo).setVisibility(View.GONE);
			TextView groupid_textView = (TextView)convertView.findViewById(R.id.groupid_txtView);
			if (groupid == null || groupid.length() == 0) {
				groupid_textView.setVisibility(View.GONE);
				// Text rows without a group are fixed at 48 px, overriding the WRAP_CONTENT set
				// above.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 48);
		        convertView.setLayoutParams(params);
			}else {
				groupid_textView.setText(groupid);
				groupid_textView.setVisibility(View.VISIBLE);
				// A "true" target marks a group title row in yellowish; otherwise the row is white
				// unless selected, so the selected color set above survives.
				if ("true".equals(target)) {
					convertView.setBackgroundResource(R.color.yellowish);
				}else if (!"true".equals(isSelected)) {
					convertView.setBackgroundResource(android.R.color.white);
				}
			}
		}
		return convertView;
	}
	public Map<String, Object> getmSelectedMap() {
		return mSelectedMap;
	}

	public void setmSelectedMap(Map<String, Object> mSelectedMap) {
		// Replacing the map also changes where existing checkbox listeners write, since they read
		// the field when an event fires.
		this.mSelectedMap = mSelectedMap;
	}

	public String getmSelfApply() {
		return mSelfApply;
	}

	/**
	 * Must be "0", together with a task id of "0", for getView to show the checkbox.
	 */
	public void setmSelfApply(String mSelfApply) {
		this.mSelfApply = mSelfApply;
	}
	/**
	 * Holds every row bound while the checkbox was active, keyed by objectId.
	 */
	public Map<String, Object> getmLoadedMap() {
		return mLoadedMap;
	}

	public void setmLoadedMap(Map<String, Object> mLoadedMap) {
		this.mLoadedMap = mLoadedMap;
	}

}
