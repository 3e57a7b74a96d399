/*
 * Feeds two-level data to an ExpandableListView. Each group is a Map whose "title" fills a header
 * row. Each child is a record, a list of field maps whose "title" and "value" are drawn as
 * label:value lines, and childs is indexed by group, then record, then field. Views are inflated
 * fresh on every call, and the label width comes from setmTwoWidthPixels, which should be called
 * before the list draws.
 */
package com.pelderen.util.fragment;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelderen.R;

import java.util.List;
import java.util.Map;

public class TwoLevelTreeViewAdapter extends BaseExpandableListAdapter {
    private List groups;
    private List childs;
    private LayoutInflater mInflater;
    private int mTwoWidthPixels;
    
    /**
     * The label column takes 30% of the given width, truncated, so 1080 pixels give 324. Until
     * this is called the width is 0.
     */
    public void setmTwoWidthPixels(int widthPixels) {
		mTwoWidthPixels = (int)(0.3*widthPixels);
	}

	public TwoLevelTreeViewAdapter (List<Map<String,Object>> groups, List<List<List<Map<String,Object>>>> childs, LayoutInflater inflater) {
        this.groups = groups;
		this.childs = childs;
		mInflater = inflater;
    }

	@Override
	public int getGroupCount() {
		// Returns -1, not 0, when groups is null; getChildrenCount does the same for childs.
		return groups==null?-1:groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs==null?-1:((List)childs.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups!=null?groups.get(groupPosition):null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs!=null?((List)childs.get(groupPosition)).get(childPosition):null;
	}

	/**
	 * Ids are plain positions, which is why hasStableIds reports false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * convertView is not reused; a new header is inflated on each call.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		//设置父节点布局样式
		View view = mInflater.inflate(
                R.layout.emp_query_condtype, null);
		//获取布局中的文本
		TextView textview = (TextView)view.findViewById(R.id.textGroup);
	    //设置该文本为父节点的标题
		
		textview.setText((String) ((Map)groups.get(groupPosition)).get("title"));
		
		return view;
	}
	
	//在LinearLayout 容器里增加记录
	private void addRecord(LinearLayout lplayout, View convertView, Map hm) {
		LinearLayout layout = new LinearLayout(convertView.getContext());
		lplayout.setOrientation(LinearLayout.HORIZONTAL);
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	                   LinearLayout.LayoutParams.WRAP_CONTENT,
	                   LinearLayout.LayoutParams.WRAP_CONTENT);
	    // 根据样式把各个文本放入容器
	    TextView txtview = new TextView(convertView.getContext());
	    txtview.setText((String)hm.get("title"));
	    txtview.setWidth(mTwoWidthPixels);
	    txtview.setTextAppearance(convertView.getContext(), R.style.itemtext);
	    layout.addView(txtview,lp);
	    txtview.setGravity(Gravity.RIGHT);
	    
	    TextView txtview1 = new TextView(convertView.getContext());
	    txtview1.setText(":"+(String)hm.get("value"));
	    txtview1.setTextAppearance(convertView.getContext(), R.style.itemtext);
	    txtview1.setGravity(Gravity.LEFT);
	    layout.addView(txtview1,lp);
	    lplayout.addView(layout);
	 }

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		//设置子节点布局样式
		View view = mInflater.inflate(R.layout.emp_subset_record, null);
		ViewGroup panel = (ViewGroup) view.findViewById(R.id.mainpanel);
	    // 获得指定父节点组的子节点记录，每条记录是各个文本的值的列表
		final List list = (List)childs.get(groupPosition);
		List reclist = (List)list.get(childPosition);
		// Each field map of the record gets its own container holding one row, and the containers
		// are stacked into mainpanel.
		for (int i=0; i<reclist.size(); i++) {
			Map map = (Map)reclist.get(i);
			
		    LinearLayout lplayout = new LinearLayout(view.getContext());
		    LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(
	                   LinearLayout.LayoutParams.WRAP_CONTENT,
	                   LinearLayout.LayoutParams.WRAP_CONTENT);
		    lplayout.setOrientation(LinearLayout.VERTICAL);
		    addRecord(lplayout, view, map);
		    panel.addView(lplayout, lp);
		}
		return view;
	}

	/**
	 * Children cannot be selected, so their rows are for display only.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
}
