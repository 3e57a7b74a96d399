/*
 * Expands or collapses the tapped node by editing the adapter's shown list in place, then redraws.
 */
package com.pelderen.util.tree;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Expands or collapses the tapped node in place. Like addChild, expanding skips a node whose
 * parent id equals its own id (a root).
 */
public class TreeViewItemClickListener implements AdapterView.OnItemClickListener {
	 private TreeViewAdapter treeViewAdapter;
	 public TreeViewItemClickListener(TreeViewAdapter treeViewAdapter) {
		  this.treeViewAdapter = treeViewAdapter;
	}
	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position,
	   long id) {
		  Node node = (Node) treeViewAdapter.getItem(position);
		  // These are the adapter's own lists, so edits here change what the list shows.
		  ArrayList<Node> nodes = treeViewAdapter.getNodes();
		  ArrayList<Node> nodesData = treeViewAdapter.getNodesData();
		  if (node.isHasChildren()) {
		   if (node.isExpanded()) {
		       node.setExpanded(false);
		       ArrayList<Node> elementstoDel = new ArrayList<Node>();
		       // Collapsing removes the following rows deeper than the node and stops at the first
		       // row at its level or above. For a node at level 1, rows at levels 2, 3, 2, 1 lose
		       // the first three.
		       for (int i = position + 1; i < nodes.size(); i++) {
		        if (node.getLevel() >= nodes.get(i).getLevel()) {
		            break;
		        }
		        elementstoDel.add(nodes.get(i));
		       }
		       nodes.removeAll(elementstoDel);
		       treeViewAdapter.notifyDataSetChanged();
		   } else{
		     node.setExpanded(true);
		     int i = 1;
		     // Children are inserted right after the node, in nodesData order and collapsed, so
		     // grandchildren stay hidden.
		     for (Node e : nodesData){
		    	 if(e.getParentId().equalsIgnoreCase(node.getId()) && !e.getParentId().equalsIgnoreCase(e.getId())) {
			    	 e.setExpanded(false);
			    	 nodes.add(position + i, e);
			    	 i++;
		    	 }
		     }
		     treeViewAdapter.notifyDataSetChanged();
		   }
		  } 
	}
}
