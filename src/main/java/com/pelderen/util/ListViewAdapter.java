/*
 * Binds a list of row maps to a row layout. For each position, the value under from[i] goes into
 * the view with id to[i]: text for a TextView, a resource id or URL for an ImageView, a checked
 * state for a Checkable. Per-row and fixed visibility rules are applied after binding. Checkbox
 * changes are written back into the row map and a shared selection map while mScroll is idle. URL
 * images load through AsyncImageLoader and are matched to their view by tag within the ListView
 * given to setListView.
 */
package com.pelderen.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderen.R;

import java.util.List;
import java.util.Map;

/**
 * 增加对Object类型的图片，当值为图片的时候，使用int装载；为图片路径的时候，使用String类型装载
 *
 */
@SuppressLint("UseSparseArrays")
public class ListViewAdapter extends BaseAdapter{
	/**
	 * One loader per adapter; its callback may arrive after the row view has been reused.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/** 滚动标志，为0的时候才响应CheckBox的选中变化 */
	public int mScroll = 0;
	/**
	 * Row maps backing the list; getCount, getItem and the checkbox listener all index into it by
	 * position.
	 */
	private List<Map<String, Object>> mData;  
    private int mResource; 
    /**
     * from[i] is the map key bound into the view with id to[i]; bindView walks to.length entries,
     * so from needs at least as many.
     */
    private String[] mFrom; 
    private int[] mTo; 
    private LayoutInflater mInflater;
    private ListView mListView;
    
    /**
     * Supplied by setmSelectMap; it must be set before any shown checkbox is toggled, since the
     * listener writes to it.
     */
    private Map<Integer, Object> mSelectMap;//保存被选中的项的键值对,key为position
    
    /**
     * Visibility given to every CheckBox; only VISIBLE binds its state and listener.
     */
    private int mCheckBoxShow = View.GONE;
    
    private boolean mShowFlag = false;//是否显示标志，默认为false
    private boolean mShowAllFlag = false;//是否显示标志，默认为false
    
    /**
     * Matched by index: the row's value under mShowKey[i] sets the visibility of view mShowId[i].
     */
    private String[] mShowKey;//根据key判断是否显示
    private int[] mShowId;//根据key显示的id
    
    /**
     * Matched by index: mShowAllVisibility[i] is applied to view mShowAllId[i] in every row alike.
     */
    private int[] mShowAllVisibility;//根据Key判断是否显示
    private int[] mShowAllId;//根据Key显示的id
    
    public ListViewAdapter(){
    	
    }
    
    public ListViewAdapter(Context context,List<Map<String, Object>> data, int resource,  
            String[] from, int[] to){  
        this.mData = data;  
        this.mResource = resource;  
        this.mFrom = from;  
        this.mTo = to;  
          
        mInflater = (LayoutInflater) context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }
    
    /**
     * 设置FLag显示
     * @param showFlag
     */
    public void setmShowFlag(boolean showFlag,String[] showKey,int[] showId){
    	this.mShowFlag = showFlag;
    	this.mShowKey = showKey;
    	this.mShowId = showId;
    }
    
    /**
     * 设置FLag显示
     * @param showAllFlag
     */
    public void setShowAllFlag(boolean showAllFlag,int[] showAllVisibility,int[] showAllId){
    	this.mShowAllFlag = showAllFlag;
    	this.mShowAllVisibility = showAllVisibility;
    	this.mShowAllId = showAllId;
    }
    
    public void setmSelectMap(Map<Integer, Object> selectMap){
    	this.mSelectMap = selectMap;
    }
    
    /**
     * CheckBox是否显示  VISIBLE]/[GONE]，默认为GONE
     * @param checkBoxShow
     */
    public void setmCheckBoxShow(int checkBoxShow){
    	this.mCheckBoxShow = checkBoxShow;
    }
    
    /**
     * 设置滚动标志
     * @param scroll
     */
    public void setmScroll(int scroll){
    	this.mScroll = scroll;
    }
    
    /**
     * 将listview传过来
     * @param listview
     */
    public void setListView(ListView listview){
    	// Needed for URL images: the load callback finds its target view in this ListView by tag.
    	this.mListView = listview;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}
	
    private View createViewFromResource(int position, View convertView,ViewGroup parent, int resource) {  
        View v;  
        
        // A recycled view is reused as is, so each binding step must overwrite what the earlier
        // row set.
        if (convertView == null) {  
            v = mInflater.inflate(resource, parent, false);  
        } else {  
            v = convertView;
        }  

        bindView(position, v);  
        // The root view's id is overwritten with its position on each bind.
        v.setId(position);
        
        // Visibility rules run after bindView, so they override visibility set while binding, such
        // as a checkbox's.
        whetherShow(position, v);
        whetherAllShow(v);
        return v;  
    } 
    
    /**
     * 根据手动去来显示
     * @param view
     */
    private void whetherShow(int position,View view){
    	if(mShowFlag){
    		// The count comes from mShowKey, so mShowId must be at least as long; a value that is
    		// not an Integer, or a missing view, leaves that view as it was.
    		int length = mShowKey.length;
    		for(int i= 0;i<length;i++){
    			Object value = mData.get(position).get(mShowKey[i]);
    			View v = view.findViewById(mShowId[i]);
    			if(v != null && value != null && value instanceof Integer){
    				v.setVisibility((Integer) value);
    			}
    		}
    	}else{
    		return;
    	}
    }
    
    /**
     * 根据手动去来显示
     * @param view
     */
    private void whetherAllShow(View view){
    	if(mShowAllFlag){
    		// Unlike whetherShow, these visibilities do not depend on the row.
    		int length = mShowAllVisibility.length;
    		for(int i= 0;i<length;i++){
    			Integer value = mShowAllVisibility[i];
    			View v = view.findViewById(mShowAllId[i]);
    			if(v != null && value != null && value instanceof Integer){
    				v.setVisibility(value);
    			}
    		}
    	}else{
    		return;
    	}
    }
  
    @SuppressWarnings("unchecked")
	private void bindView(int position, View view) {  
        final Map dataSet = mData.get(position);
        
        // A null row map binds nothing for that position.
        if (dataSet == null) {  
            return;
        }  
        
        final String[] from = mFrom;  
        final int[] to = mTo;  
        final int count = to.length;  
          
        for (int i = 0; i < count; i++) {  
            final View v = view.findViewById(to[i]);  
            final Object data = dataSet.get(from[i]);  
            
            if (v == null) { 
                // Every id in to must exist in the row layout; a missing one throws.
                throw new IllegalStateException("v is not a view that can be bounds by this SimpleAdapter");  
            } 
            
            // Checked first because a CheckBox is also a TextView; otherwise it would get the
            // value as text instead of a checked state.
            if (v instanceof Checkable) { //CheckBox类  需要对其赋值 
            	setCheckable(v,position,from[i]);
            } else if(data != null){    //目前不处理空数据 
            	String text = data.toString();
            	if (v instanceof TextView) {  
            		setViewText((TextView) v, text); 
            		
            	} else if (v instanceof ImageView) {  
            		//如果是imageView则分两种情况设置图片：   
            		//int类数据，String类（网络图片）  
            		if (data instanceof Integer) { //data为整数 int类型为图片  
            			setViewImage((ImageView) v, (Integer) data); 
            		} else{   
            			setViewImage((ImageView) v, text); 
            		}  
            	}
            }  
            
        }  
        
    }  
    
    /**
     * 设置CheckBox的数据项
     * @param view
     * @param position
     * @param key
     */
    private void setCheckable(View view,int position,String key){
    	// Any Checkable bound here must be a CheckBox, or the cast throws.
    	CheckBox v = (CheckBox) view;
    	v.setVisibility(mCheckBoxShow);
    	if(mCheckBoxShow != View.VISIBLE){
    		return;//直接返回
    	}
		if(key == null || key.length() == 0){
			key = "isChecked";
		}
		final int ipos = position;
		// String.valueOf turns a missing value into "null", so only the exact string "true" checks
		// the box.
		String checkedValue = String.valueOf(mData.get(ipos).get(key));
		if(checkedValue == null || checkedValue.length() == 0){
			checkedValue = "";
		}
		
		// A recycled view still holds the listener of its earlier row; it is dropped before the
		// state is set, so setting it writes nothing into that row's data or the selection.
		v.setOnCheckedChangeListener(null);
		if("true".equals(checkedValue)){
			v.setChecked(true);
		}else{
			v.setChecked(false);
		}
		 final String checkedKey = key;
		v.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){      
	            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	            	// Changes made while the list scrolls are ignored; when idle, the state is
	            	// stored as "true" or "false" in the row map under the bound key, and the
	            	// position is added to or removed from mSelectMap.
	            	if(mScroll == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){//只有在mScroll为0的时候才响应
		            	Map dataSet = mData.get(ipos);
		            	dataSet.put(checkedKey, String.valueOf(isChecked));//修改
		            	
		        		if(isChecked){
		        			mSelectMap.put(ipos, dataSet);
		        		}else{
		        			mSelectMap.remove(ipos);
		        		}
	            	}
	            }

	        });   
    }

    
    /** 
     * Called by bindView() to set the image for an ImageView from a resource id. 
     * @param v ImageView to receive an image 
     * @param value the image resource id 
     */  
    public void setViewImage(ImageView v, int value) {  
        v.setImageResource(value);
    }  
    
    /** 
     * Called by bindView() to set the image for an ImageView from a URL. 
     * @param v ImageView to receive an image 
     * @param photoURL the image URL 
     */  
    public void setViewImage(ImageView v, String photoURL) {  
    	// A null or empty URL shows the placeholder photo.
    	if(photoURL == null || photoURL.length() == 0){
    		setViewImage(v, R.drawable.photo);
    		return;
    	}
		if(photoURL != null && photoURL.length() != 0){  
			// The tag lets the callback find a view that still shows this URL; a view reused for
			// another row carries another tag and is left alone.
			v.setTag(photoURL);
			Bitmap cachedImage = asyncImageLoader.loadBitmap(photoURL, new AsyncImageLoader.ImageCallback() {  
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) { 
					ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) { 
						imageViewByTag.setImageBitmap(imageBitmap);
						}  
					}  
				});
			// A cached bitmap shows at once; otherwise the placeholder shows until the callback
			// sets the loaded image.
			if (cachedImage == null) {  
				setViewImage(v,R.drawable.photo);
			}else{  
				v.setImageBitmap(cachedImage); 
			}
		}  
    }  
    
    /** 
     *  Called by bindView() to set the text for a TextView. 
     * 
     *  @param v TextView that should be updated 
     *  @param text text to set for the TextView 
     */  
    public void setViewText(TextView v, String text) {  
        v.setText(text);  
    }  

}
