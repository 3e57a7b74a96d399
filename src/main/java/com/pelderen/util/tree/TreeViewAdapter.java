package com.pelderen.util.tree;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderen.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tree adapter. mNodes holds the rows currently visible; mNodesData holds every loaded node.
 * Expanding a node copies its children from mNodesData into mNodes right after it.
 */
public class TreeViewAdapter extends BaseAdapter {
	 private ArrayList<Node> mNodes;//当前节点
	 /**
	  * Keyed by node id, so addNode ignores a second node with the same id.
	  */
	 private HashMap mMap = new HashMap();//用于判断是否重复
	 private ArrayList<Node> mNodesData;//所有节点
	 private LayoutInflater mInflater;
	 private int mIndentionBase;
	 private boolean mMode = false;//判断是否为多选框状态
	 boolean mSingleton = false;//是否为单选
	 private Node lastNode = null;//最后选中的节点
	 public int mScroll = 0;
	 private String mMatch = null;
	 public TreeViewAdapter(ArrayList<Node> nodes, ArrayList<Node> nodesData,LayoutInflater inflater) {
	  mNodes = nodes;
	  mNodesData = nodesData;
	  mInflater = inflater;
	 }
	public void setmScroll(int mScroll) {
		this.mScroll = mScroll;
	}
	public void setmSingleton(boolean mSingleton) {
		this.mSingleton = mSingleton;
	}
	public void setmMatch(String mMatch) {
		this.mMatch = mMatch;
	}
	public void setWidthPixels(int widthPixels){
	  // Each level is indented by 1/20 of the width. For example, 1080 px gives 54 px per level,
	  // so a level-3 node gets 162 px of left padding.
	  mIndentionBase = widthPixels / 20;
	 }
	 @Override
	 public int getCount() {
	  return mNodes.size();
	 }
	 @Override
	 public Object getItem(int position) {
	  return mNodes.get(position);
	 }
	 @Override
	 public long getItemId(int position) {
	  return position;
	 }
	 /** The shown row of the node with this id, or -1 when no shown row has it. */
	 public int getPosition(Object id) {
	  for (int i = 0; i < mNodes.size(); i++)
	   if (mNodes.get(i).getId().equals(id))
	    return i;
	  return -1;
	 }
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	  ViewHolder holder = null;
	  if(convertView == null){
		  holder = new ViewHolder();
		  convertView = mInflater.inflate(R.layout.treeview_item, null);
		  holder.disclosureImg = (ImageView)convertView.findViewById(R.id.disclosureImg);
		  holder.contentText = (TextView)convertView.findViewById(R.id.contentText);
		  holder.selected = (CheckBox)convertView.findViewById(R.id.selectbox);//初始化选择框
		  convertView.setTag(holder);
	  }else {
		  holder = (ViewHolder)convertView.getTag();
	  }
	  final int ipos = position;
	  // The listener is replaced on every bind because views are recycled. ipos captures this
	  // binding's row.
	  holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Selection changes only while the scroll state is 0, and only when the box differs from
			// its node, so binding a row (which sets the box from the node) alters no selection.
			if(mScroll == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mNodes.get(ipos).isSelect() != isChecked) {
				Node currnode = mNodes.get(ipos);
				currnode.setSelect(isChecked);
				// Single-select: the previously checked node is cleared before this node is
				// remembered. The node itself is kept, so rows moved by expanding or collapsing do
				// not matter, and the rows are drawn again from their nodes, since the holder that
				// showed the old tick may show another row by now.
				if(mSingleton){
					 if(lastNode != null && lastNode != currnode){
						 lastNode.setSelect(false);
						 notifyDataSetChanged();
					 }
					 lastNode = currnode;
				 }
			}
		}
	});
	  Node node = mNodes.get(position);
	  // The listener is already attached here; it runs, but leaves the bound node as it is.
	  holder.selected.setChecked(node.isSelect());
	  int level = node.getLevel();
	  //设置空白填充位数
	  holder.disclosureImg.setPadding(level * mIndentionBase, holder.disclosureImg.getPaddingTop(), 
	    holder.disclosureImg.getPaddingRight(), holder.disclosureImg.getPaddingBottom());
	  holder.contentText.setText(node.getTitle());
	  /**
	   * 1、从高到低（UN、UM、'@K'）
	   * 2、叶子前不同节点的图片绑定
	   */
	  String codesetid = node.getCodesetid();
	  // Unit, department and post codesets always get fixed icons. Other nodes show a closed, open
	  // or leaf icon depending on their children and expansion.
	  if("UM".equals(codesetid) || "UN".equals(codesetid) || "@K".equals(codesetid)){
		  if("UN".equals(codesetid)){
			  holder.disclosureImg.setImageResource(R.drawable.ic_tree_unit);
		  }else if("UM".equals(codesetid)){
			  holder.disclosureImg.setImageResource(R.drawable.ic_tree_branch);
		  }else {
			  holder.disclosureImg.setImageResource(R.drawable.ic_tree_post);
		  }
		  holder.disclosureImg.setVisibility(View.VISIBLE);
	  }else {
		  if (node.isHasChildren() && !node.isExpanded()){
			  holder.disclosureImg.setImageResource(R.drawable.close);
			  holder.disclosureImg.setVisibility(View.VISIBLE);
		  }else if (node.isHasChildren() && node.isExpanded()){
			  holder.disclosureImg.setImageResource(R.drawable.open);
			  holder.disclosureImg.setVisibility(View.VISIBLE);
		  }else if(!node.isHasChildren()){
			  holder.disclosureImg.setImageResource(R.drawable.codeitem);
			  holder.disclosureImg.setVisibility(View.VISIBLE);
		  }
	  }
	  if (mMode) {
	   holder.selected.setVisibility(View.VISIBLE);
	  } else {
	   holder.selected.setVisibility(View.GONE);
	   }
	  // This runs after the mMode check, so a non-empty match list overrides it. Only nodes whose
	  // codesetid matches an entry, ignoring case, keep a checkbox (e.g. "UN`UM").
	  matchCheckBox(holder.selected, position);
	  return convertView;
	 }
	 private void matchCheckBox(CheckBox checkBox,int position){
		 if(mMatch != null && mMatch.length() > 0){
			 String[] matchList = mMatch.split("`");//以`分隔的codesetid
			 Node currnode = mNodes.get(position);
			 String codesetid = currnode.getCodesetid();
			 checkBox.setVisibility(View.GONE);
			 for(String str:matchList){
				 if(codesetid.equalsIgnoreCase(str)){
					 checkBox.setVisibility(View.VISIBLE);
				 }
			 }
		 }
	 }
	 static class ViewHolder{
	  ImageView disclosureImg;
	  TextView contentText;
	  CheckBox selected;
	 }
	 public ArrayList<Node> getNodesData() {
		  return mNodesData;
	}
	public ArrayList<Node> getNodes() {
		  return mNodes;
	}
	/**
	 * Empties the lists passed to the constructor, not copies of them.
	 */
	public void clearNode() {
		  mMap.clear();
		  mNodes.clear();
		  mNodesData.clear();
	}
	/**
	 * 利用HashMap的KEY值不能重复的特性去重，避免同一id的节点被重复加入mNodesData
	 * @param node
	 */
	public void addNode(Node node) {
		  String id = node.getId();
		  if(!mMap.containsKey(id)) {
			  mMap.put(id, node);
			  mNodesData.add(node);
		  }
	}
	/**
	 * Collapsing removes the following rows that sit deeper than the node, stopping at the first
	 * row of the same or a shallower level. Expanding inserts the direct children in mNodesData
	 * order, skipping any node whose parent id equals its own id.
	 */
	public void addChild(Node node, int position) {
		  if (node.isHasChildren()){
		   if (node.isExpanded()){
		       node.setExpanded(false);
		       ArrayList<Node> nodestoDel = new ArrayList<Node>();
		       for (int i = position + 1; i < mNodes.size(); i++){
		        if (node.getLevel() >= mNodes.get(i).getLevel()) {
		            break;
		        }
		        nodestoDel.add(mNodes.get(i));
		       }
		       mNodes.removeAll(nodestoDel);
		       notifyDataSetChanged();
		   } else{
		     node.setExpanded(true);
		     int i = 1;
		     for (Node e : mNodesData){
		    	 if(e.getParentId().equalsIgnoreCase(node.getId())) {
			    	 if(!e.getParentId().equalsIgnoreCase(e.getId())){
			    		 e.setExpanded(false);
				    	 mNodes.add(position + i, e);
				    	 i++;
			    	 }
		    	 }
		     }
		     notifyDataSetChanged();
		   }
		  } 
		}
	public ArrayList<Node> getmNodes() {
		return mNodes;
	}
	public void setmNodes(ArrayList<Node> mNodes) {
		this.mNodes = mNodes;
	}
	public void setmMode(boolean mMode) {
		this.mMode = mMode;
	}
}
