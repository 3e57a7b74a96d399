/*
 * Shows the business templates a user can apply for, in one of two layouts chosen by the
 * "selfapply" argument. When it is "1", one request fills a flat list from the reply's
 * "nexttemplate". Otherwise an expandable list is used: the first reply (flag "1") fills the
 * groups from "firsttemplate" and adds an empty child list for each, and expanding a group
 * requests that group's children (flag "2"). Every reply passes through execute(HashMap), which
 * checks "succeed" and "transType" before handing it to the mode's handler. Tapping an entry opens
 * ApprovalFormActivity with that entry's fields.
 */
package com.pelderen.workflow;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.pelderen.R;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.util.ListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

	/**
	 * 业务申请
	 */
	public class BusinessApplicationFragment extends Fragment implements ReceiveTransData{
		
		private ExpandableListView mListView;
		private TextView taskIsEmpty;
		private String mSelfApply;//在结构与用户切换
		private SimpleExpandableListAdapter sadapter;
		/**
		 * Given to whichever adapter is built and refilled in place, never reassigned, so the
		 * adapter's notify call shows the new rows.
		 */
		private List<Map<String, Object>> mGroups = new ArrayList<Map<String, Object>>();
		/**
		 * Holds one child list per group, at the same index as the group in mGroups.
		 */
		private List<List<Map<String, Object>>> mChilds = new ArrayList<List<Map<String, Object>>>();
		/**
		 * Points at the child list of the group expanded last; each child request sets it back to
		 * its own group's list before its flag "2" reply is written.
		 */
		private List<Map<String, Object>> mChildsPointer = new ArrayList<Map<String, Object>>();
		/**
		 * Built only in the flat-list mode ("selfapply" is "1"); in the other mode it stays null.
		 */
		private ListViewAdapter listViewAdapter;
		
		 @Override
		 public View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
			  
			  View rootview = inflater.inflate(
						R.layout.flow_bussiness_application, container, false);		 
			  
			  // Without arguments mSelfApply stays null, and since only "1" selects the flat list,
			  // the expandable list is used.
			  Bundle bundle = getArguments();
				if (bundle != null) {
					mSelfApply = bundle.getString("selfapply");
				}
				
				init_View(rootview);
			
			return rootview;
		 }
		 
		 private void initOperUser(View rootview){
			 
				mListView = (ExpandableListView)rootview.findViewById(R.id.templet_ListView);
				mListView.setVisibility(View.VISIBLE);
				// Group rows bind the map key "categories" and child rows bind "name".
				sadapter = new SimpleExpandableListAdapter(getActivity(), mGroups, R.layout.flow_business_type,
						new String[] { "categories" }, new int[] {R.id.textGroup },
						mChilds, R.layout.flow_business_type_item, 
						new String[] { "name" }, new int[] { R.id.textChild });
				mListView
						.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

							@Override
							public void onGroupExpand(int groupPosition) {
								// The pointer must be set before the request, which keeps that
								// list for its reply.
								mChildsPointer = mChilds.get(groupPosition);
								// The group map's "id" and "categories" become the child request's
								// "id" and "categories" keys.
								Map<String, Object> map = mGroups.get(groupPosition);
								String categories = (String)map.get("categories");
								String setid = (String)map.get("id");
								getChildsData(setid,categories);
							}
							
				});
				
				mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					
					@Override
					public boolean onChildClick(ExpandableListView parent, View view,
							int groupPosition, int childPosition, long id) {
						
						// This needs a list at every group index in mChilds; the flag "1" reply
						// creates those lists.
						List<Map<String, Object>> list = mChilds.get(groupPosition);
						Map<String,Object> hm = list.get(childPosition);
						//申请业务
						jumpApprovalForm(hm);
						// Returning false leaves the click unconsumed.
						return false;
					}
				});
				
				mListView.setAdapter(sadapter);
				// The first request is sent only after the adapter is attached, so its reply has
				// an adapter to notify.
				init_Data();
		 }
		 
		 private void initUser(View rootview){
			 ListView listView = (ListView)rootview.findViewById(R.id.templet_listView_1);
			 listView.setVisibility(View.VISIBLE);
			 listViewAdapter = new ListViewAdapter(getActivity(), mGroups,
			          R.layout.flow_business_type_user, new String[] { "name" }, new int[] { R.id.textGroup });
			 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					
						Map<String,Object> hm = mGroups.get(position);
						
						jumpApprovalForm(hm);	
					}
			 });
			 listView.setAdapter(listViewAdapter);
			 //调取bos接口获取数据
			HashMap<String,String> hm = new HashMap<String,String>();
			hm.put("transType","4");
			hm.put("selfapply", mSelfApply);
			TransVo transvo = new TransVo("9102009001",hm);
			
			HttpReqTask reqtask = new HttpReqTask(transvo,this);  
			reqtask.execute();  
		 }
		 
		/**
		 * Every value is cast to String, so a non-String value under any of these keys throws
		 * ClassCastException; a missing key just puts a null extra.
		 */
		private void jumpApprovalForm(Map<String,Object> hm) {
		
			String tabid =(String)hm.get("tabid");
			String ins_id = (String)hm.get("ins_id");
			String task_id = (String)hm.get("task_id");
			String name = (String)hm.get("name");
			String infor_type = (String)hm.get("infor_type");
			String factorFlag = (String)hm.get("factorFlag");
			String operationType = (String)hm.get("operationtype");
			
			Bundle bundle = new Bundle();
			bundle.putString("selfapply", mSelfApply);
			bundle.putString("tabid",tabid);
			bundle.putString("task_id", task_id);
			bundle.putString("ins_id", ins_id);
			bundle.putString("task_topic", name);
			bundle.putString("infor_type",infor_type);
			bundle.putString("factorFlag", factorFlag);
			bundle.putString("operationType", operationType);
			bundle.putString("businessId","4");
			Intent intent;
			try {
				intent = new Intent(getActivity(), ApprovalFormActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		 private void init_View(View rootview) {
				taskIsEmpty = (TextView)rootview.findViewById(R.id.taskIsEmpty);
				taskIsEmpty.setVisibility(View.GONE);
				
				// "1".equals keeps a null mSelfApply from throwing and sends it to the expandable
				// mode.
				if("1".equals(mSelfApply)){
					 initUser(rootview);
				}else{
					initOperUser(rootview);
				}
		  }
		 
		 private void init_Data(){
			 
			HashMap<String,String> hm = new HashMap<String,String>();
			hm.put("transType","4");
			hm.put("selfapply", mSelfApply);
			TransVo transvo = new TransVo("9102009001",hm);
			
			HttpReqTask reqtask = new HttpReqTask(transvo,this);  
			reqtask.execute(); 
		 }
		 
		 protected void getChildsData(String setid,String categories) {
	 
			HashMap<String,String> hm = new HashMap<String,String>();
			hm.put("transType","4");
			hm.put("selfapply", mSelfApply);
			hm.put("categories",categories);
			hm.put("id", setid);
			TransVo transvo = new TransVo("9102009001",hm);
			// Example: group 0 is expanded, then group 1 before group 0's reply arrives; the
			// pointer now holds group 1's list, but group 0's callback puts its captured list back
			// first, so the reply fills group 0.
			final List<Map<String, Object>> childs = mChildsPointer;
			HttpReqTask reqtask = new HttpReqTask(transvo,new ReceiveTransData() {
				public void execute(HashMap map) {
					mChildsPointer = childs;
					BusinessApplicationFragment.this.execute(map);
				}
			});  
			reqtask.execute();
		 }
		 
		 private void addUserList(HashMap map) {
			 //用户模板
				List<Map<String, Object>> list = (ArrayList) map.get("nexttemplate");
				// An empty or missing "nexttemplate" keeps the old rows and only shows the empty
				// notice.
				if (list != null && list.size() > 0) {
					
					if(mGroups.size()>0){
						mGroups.clear();
					}
					
			    	mGroups.addAll(list);
					listViewAdapter.notifyDataSetChanged();
				}else{
					taskIsEmpty.setVisibility(View.VISIBLE);
				}	
		}

		private void addOperUserList(HashMap map) {
				// String.valueOf turns a missing flag into "null", which falls through to the
				// empty notice.
				String flag = String.valueOf(map.get("flag"));
				if("1".equals(flag)){
					List<Map<String, Object>> list = (ArrayList) map.get("firsttemplate");
					if (list != null && list.size() > 0) {
						
						if(mGroups.size()>0){
							mGroups.clear();
						}
						
						mGroups.addAll(list);
						// One empty child list per group, so the expand and click listeners can
						// look up children by group index.
						int n = mGroups.size();
						for (int i = 0; i < n; i++) {
							List<Map<String, Object>> child_f = new ArrayList<Map<String, Object>>();
							mChilds.add(child_f);
						}
					
						sadapter.notifyDataSetChanged();
						// Expanding the first group runs the expand listener, so its children are
						// requested at once.
						mListView.expandGroup(0);
					}else{
						taskIsEmpty.setVisibility(View.VISIBLE);
					}	
				}else if("2".equals(flag)){
					//二级
					if(mChildsPointer.size()>0){
						mChildsPointer.clear();
					}
					List<Map<String, Object>> list = (List) map.get("nexttemplate");
					if (list != null && list.size() > 0) {					
						mChildsPointer.addAll(list);
						sadapter.notifyDataSetChanged();
					}
				}else{
					taskIsEmpty.setVisibility(View.VISIBLE);
				}
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void execute(HashMap map) {
			
			// Only the exact string "true" counts as success; a missing value takes the failure
			// branch.
			String succeed = (String)map.get("succeed");
			if(succeed!=null && succeed.equals("true")){
				 String transType = (String)map.get("transType");
				// A reply whose transType is anything other than "4" only shows the empty notice.
				if("4".equals(transType)){
					if("1".equals(mSelfApply)){
						addUserList(map);
					}else{
						addOperUserList(map);
					}
				}else{
					taskIsEmpty.setVisibility(View.VISIBLE);
				}
			}else{
				  taskIsEmpty.setVisibility(View.VISIBLE);
				  String message = (String)map.get("message");
				  // A null or blank message falls back to the serverError text.
				  if(message!=null && message.trim().length()!=0){
					  taskIsEmpty.setText(message);
				  }else{
					  taskIsEmpty.setText(R.string.serverError);
				  }
			}
			
		}
}
