/*
 * Shows the objects of one form as a paged, searchable list and reports the selected row to the
 * host activity through OnObjectSelectedListener. onCreateView reads the form, instance and task
 * ids from the activity's intent extras, and initData builds the list and asks for page 1. Every
 * server request goes out as a TransVo through HttpReqTask. Every reply comes back to execute(),
 * which branches on transType: 6 appends a page, 8 finishes a delete, and 18 reloads after a
 * condition choice. pageIndex, existData, isFirstLoad and query together hold the paging state,
 * which reset() clears before a fresh load.
 */
package com.pelderen.workflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.workflow.adapter.ObjInFormAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单据列表展示
 */
public class ObjInFormListFragment extends Fragment implements ReceiveTransData{

	private ListView mListView;
	private ObjInFormAdapter adapter;
	private FragmentManager mFragmentManager;
	private String ins_id, task_id ,operationType;//业务标识和任务标识 以及操作方式，判断是否处于暂存状态
	private TextView isEmpty;
	/**
	 * getData pre-increments this, so 0 means nothing has been asked for yet and the first request
	 * sends 1.
	 */
	private int pageIndex = 0; //当前请求的页码
	public int pageSize = 10; //每一次请求的数量
	private String mTemplet_id = "-1"; //模块标识
	private List<Map<String,Object>> mDataList = new ArrayList<Map<String, Object>>();
	/**
	 * The first empty page sets this to false; while it is false getData sends nothing, until
	 * reset().
	 */
	private boolean existData = true; //判断是否有数据
	private String searchValue = ""; //查询过滤值
	/**
	 * While true, the next list reply selects row 0, notifies the host and may open the condition
	 * dialog.
	 */
	private boolean isFirstLoad = true; //首次加载列表
	private LinearLayout search_panel;
	private ImageView search_btn;
	private EditText search_value_edittxt;
	/**
	 * 单据详情面板 下的设置
	 * initTabUIFlag为true的时候，则画出TAB
	 */
	private boolean initTabUIFlag = true;
	private OnObjectSelectedListener mCallback;
	/**
	 * The row view drawn as selected; onItemClick restores its background and moves the highlight
	 * to the tapped row.
	 */
	private View selectedView = null;
	private int selectedPosition = 0;
	/**
	 * Kept because the delete reply does not say which row it was for; execute removes this index.
	 */
	private int deletePosition = 0; //删除的位置
	private String mSelfApply; //业务申请
	private String factorFlag; //判断此表单是不是需要弹出条件选人面板
	/**
	 * When true, the delete reply reloads the whole list instead of removing one row.
	 */
	private boolean isDeleteTarget = false; // 删除的是目标（主句柄）
	private int query = 0; // counts the queries reset() starts; a page of an earlier one is dropped

	public boolean isExistData() {
		return existData;
	}
	/**
	 * Returns paging to before page 1 and clears rows, so the next getData() reloads from the
	 * start. Replies to pages asked for before it are dropped.
	 */
	public void reset(){
		this.pageIndex = 0;
		this.isFirstLoad = true;
		this.existData = true;
		this.mDataList.clear();
		// adapter must already exist, so reset() works only after initData has run.
		this.adapter.notifyDataSetChanged();
		this.isDeleteTarget = false;
		this.query++;
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.flow_obj_list, container, false);
		mFragmentManager = getFragmentManager();
		/**
		 * 参数传递 即 mTemplet_id 模块标识
		 * 					  ins_id 业务标识
		 * 	                    task_id 任务标识
		 */
		Intent intent = getActivity().getIntent(); 
		Bundle bundle = intent.getExtras();
		// Without extras, mTemplet_id stays "-1" and the other ids stay null.
		if (bundle != null ){                                                    
			mTemplet_id = bundle.getString("tabid"); 
			ins_id = bundle.getString("ins_id"); 
			task_id = bundle.getString("task_id"); 
			operationType = bundle.getString("operationType");
			factorFlag = bundle.getString("factorFlag");
			mSelfApply = bundle.getString("selfapply");
		}
		initData(rootView);
		return rootView;
	}
	
	/**
	 * 条件管理 验证方法
	 */
	private void factorCheck(){
		// With no rows, the dialog offers only OK (answer 2) and Cancel; with rows it offers Yes
		// (1), No (2) and Cancel. Cancel sends nothing to the server.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);
		if(mDataList.size() == 0){
			
			builder.setTitle(R.string.message);
			builder.setMessage(R.string.no_personnel_condition_selection);
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					String flag="2";  //2表示选否
					factorExecute(flag);
					dialog.dismiss();
				}
			});
		}else{
			
			builder.setTitle(R.string.condition_selection_prompt);
			builder.setMessage(R.string.condition_selection_description);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							String flag = "1"; // 1表示选是
							factorExecute(flag);
							dialog.dismiss();
						}
					});
			builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	String flag = "2"; // 2表示选否
							factorExecute(flag);
							dialog.dismiss();
		                }
		            });
		}
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	
	/**
	 * 选人条件  处理方法
	 * @param flag
	 */
	private void factorExecute(String flag){
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("transType", "18"); // 18表示 请求选择条件选人选项
		hm.put("tabid", mTemplet_id); // 把tabid放进hashmap中
		hm.put("flag", flag);
		// The server answers into execute(), whose 18 branch resets paging and reloads the list.
		TransVo transvo = new TransVo("9102009001", hm);
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
	}
	
	private void initData(View view){
		search_btn = (ImageView) view.findViewById(R.id.search_btn);
		search_value_edittxt = (EditText) view.findViewById(R.id.search_value_edittxt);
		search_panel = (LinearLayout) view.findViewById(R.id.search_panel);
		search_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The trimmed text filters every page until the next search; reset runs first so
				// old rows and any page still in flight are discarded.
				searchValue = search_value_edittxt.getText().toString().trim();
				reset();
				getData();
			}
		});
		mListView = (ListView) view.findViewById(R.id.flowObjListView);
		adapter = new ObjInFormAdapter(getActivity(), mDataList,R.layout.flow_obj_list_item, new String[] {"name", "desc", "groupid", "img","target","objectId","submitFlag" }, new int[] { R.id.name_txtView, R.id.desc_txtView,R.id.groupid_txtView, R.id.photo});
		adapter.setListView(mListView);
		adapter.setmSelfApply(mSelfApply);
		adapter.setObj(this);
		mListView.setAdapter(adapter);
		isEmpty = (TextView) view.findViewById(R.id.isEmpty);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
  
            public void onItemClick(AdapterView<?> parent, View view,  
                    int position, long id) { 
            	// The old row's map and view go back to unselected, yellowish for target rows and
            	// white otherwise. selectedView must already point at the highlighted row, set
            	// either through setSelectedView or by an earlier tap.
            	Map map = mDataList.get(position); // 得到Map对象
            	Map selectMap = mDataList.get(selectedPosition);
            	String target = (String) selectMap.get("target");
            	map.put("isSelected", "true");
            	selectMap.put("isSelected", "false");
            	if("true".equals(target)){
					selectedView.setBackgroundResource(R.color.yellowish);
				}else{
					selectedView.setBackgroundResource(android.R.color.white);
				}
				selectedView.findViewById(R.id.next_txView).setVisibility(View.GONE);
				view.setBackgroundResource(R.color.selected);
				view.findViewById(R.id.next_txView).setVisibility(View.VISIBLE);
 				selectedPosition = position;
				selectedView = view;
 				String objectId = (String) map.get("objectId");
 				String infor_type = (String) map.get("infor_type");
 				HashMap hm = new HashMap();
 				hm.put("templet_id", mTemplet_id); // 把tabid放进hashmap中
 				hm.put("objectId", objectId);
 				hm.put("infor_type", infor_type);
 				hm.put("isSave", "true");
 				hm.put("closeDrawers", "true");
 				// isSave is "true" here, while the reselection after deleting the selected row
 				// sends "false".
 				mCallback.onObjectSelected(hm);
            }
        }); 
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				//当ins_id的值为0表示 为业务申请 如果时 申请查询列表 则不让删除； 否则添加删除列
				if("0".equals(ins_id)){
					// Returning false leaves the long press unhandled and shows no dialog.
					// Self-applied lists (ins_id "0", selfapply "1") and instances whose
					// businessId is 2 or 3 offer no delete.
					if("1".equals(mSelfApply)){
						return false;
					}
				}else{
					Bundle bundle = getActivity().getIntent().getExtras();
					String mBusinessId = bundle.getString("businessId");
					
					if("2".equals(mBusinessId) || "3".equals(mBusinessId)){
						return false;
					}
				}
				
 				Map map = mDataList.get(position);
				final String objectId = (String) map.get("objectId");
				final String infor_type = (String) map.get("infor_type");
				final String name = (String) map.get("name");
				String target = (String) map.get("target");
				// A target row's deletion makes the reply reload the whole list rather than drop
				// one row.
				if("true".equals(target)){
					isDeleteTarget = true;
				}
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.message)
				
				.setMessage(getResources().getString(R.string.delete) + name + " ?")
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,int whichButton) {
								
								// The adapter's entry for this object is dropped as soon as OK is
								// pressed, before the server answers.
								if(adapter.getmLoadedMap().containsKey(objectId)){
									adapter.getmLoadedMap().remove(objectId);
								}
								deletePosition = position;
								HashMap<String, Object> hm = new HashMap<String, Object>();
								hm.put("transType", "8"); // 8表示 删除对象
								hm.put("objectId", objectId); //对象标识
								hm.put("tabid", mTemplet_id);
								hm.put("task_id", task_id);
								hm.put("infor_type", infor_type);
								TransVo transvo = new TransVo("9102009001", hm);
								HttpReqTask reqtask = new HttpReqTask(transvo, ObjInFormListFragment.this);
								reqtask.execute();
							}

						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,int whichButton) {
		                    }
						}).create().show();
				// true consumes the long press so no item click follows it.
				return true;
			}
		});
		// First page load; its reply selects row 0 because isFirstLoad is still true.
		getData();
	}
	/**
	 * 初始化数据
	 */
	@SuppressWarnings("unchecked")
	public void getData(){
		// Once a page has come back empty, calls do nothing until reset() sets existData again.
		if(existData){
			ApplicationEx.getInstance(); //创建公共变量 类
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("pageSize", pageSize+"");
			// Example: after reset pageIndex is 0, so this call sends 1 and the next sends 2.
			hm.put("pageIndex", ++pageIndex + "");
			hm.put("url", ApplicationEx.url + ":" + ApplicationEx.port);
			hm.put("task_id", task_id);
			hm.put("ins_id", ins_id);
			hm.put("tabid", mTemplet_id); // 把tabid放进hashmap中
			hm.put("searchValue", searchValue); // 把查询过条件值放进hashmap中
			hm.put("transType", "6"); // 6表示获取对象列表
			hm.put("selfapply", mSelfApply);
			TransVo transvo = new TransVo("9102009001", hm);
			// Example: a page asked for at query 3 whose reply arrives after a search raised query
			// to 4 is dropped, so old rows never mix into the new list.
			final int sent = query;
			HttpReqTask reqtask = new HttpReqTask(transvo, new ReceiveTransData() {
				public void execute(HashMap map) {
					if (sent == query) // a page of the list before the last reset is dropped
						ObjInFormListFragment.this.execute(map);
				}
			});
			reqtask.execute();
		}
		
	}
	
	/**
	 * 选中对象及初始化TAB时回调宿主activity
	 */
 	public interface OnObjectSelectedListener {
		public void onObjectSelected(HashMap hm);
		public void initTabUI();
	}
 	
	/**
	 * The host activity must implement OnObjectSelectedListener; otherwise attaching fails with a
	 * ClassCastException naming the activity.
	 */
	public void onAttach(Activity activity){
		          super.onAttach(activity);
		          try{
			        mCallback = (OnObjectSelectedListener) activity;
			       }catch (ClassCastException e){
			        throw new ClassCastException(activity.toString() + " must implement OnObjectSelectedListener");
			       }
	}

	/**
	 * Arguments set here are not read in this class; onCreateView takes its ids from the activity
	 * intent.
	 */
	public static ObjInFormListFragment newInstance(Bundle bundle) {  
		ObjInFormListFragment fragment = new ObjInFormListFragment();  
	    fragment.setArguments(bundle);  
	    return fragment;  
	}  
	
	/**
	 * Receives every server reply: list pages through the filter in getData, and delete and
	 * condition replies directly. Only a succeed value of "true" is processed; any other reply
	 * hides the list and shows the server's message, or a generic error when the message is blank.
	 */
	public void execute(HashMap map) {
		if (getActivity() == null) { // the form was left before the reply
			return;
		}
		String succeed = (String) map.get("succeed");

		String transType = (String) map.get("transType");
		if (succeed != null && succeed.equals("true")) {
			
			if ("8".equals(transType)) { //如果返回为8 则说明是 删除对象
				if(isDeleteTarget){
					this.reset();
					this.getData();
				}else{
					// Example: rows 0..4 with row 3 selected; deleting row 1 leaves four rows and
					// selectedPosition drops to 2, so it still marks the same object.
					mDataList.remove(deletePosition);
					adapter.notifyDataSetChanged();
					if(selectedPosition == deletePosition){
						// When no row is left, the host is told with empty ids.
						String objectId = "";
						String infor_type = "";
						HashMap<String, Object> hm = new HashMap<String, Object>();
						if(mDataList.size() != 0){ //判断是否还有值，有的话则取第一个值
							selectedPosition = 0 ;
							Map<String, Object> m = mDataList.get(0);
							m.put("isSelected", "true");
							objectId = (String) m.get("objectId");
							infor_type = (String) m.get("infor_type");
						}else{ //无值，则不显示列表
							mListView.setVisibility(View.GONE);
							isEmpty.setVisibility(View.VISIBLE);
						}
						hm.put("isSave", "false");
						hm.put("objectId", objectId);
		 				hm.put("infor_type", infor_type);
						mCallback.onObjectSelected(hm);
					}else if(selectedPosition > deletePosition){ // a row above the selected one went
						selectedPosition--;
					}
				}
			} else if ("6".equals(transType)) { // 获取流程列表
				ArrayList<HashMap<String, Object>> newlist = (ArrayList<HashMap<String, Object>>) map.get("businessDataList");
				if (newlist != null) {
					// An empty page marks the end: existData goes false and later getData calls
					// send nothing.
					if (newlist.size() != 0) {
						mDataList.addAll(newlist);
						adapter.notifyDataSetChanged();
						mListView.setVisibility(View.VISIBLE);
						isEmpty.setVisibility(View.GONE);
					} else
						existData = false;
					// Runs once per load: picks row 0 or shows the empty text, notifies the host,
					// asks it to build the tabs, and may prompt for the condition choice.
					if(isFirstLoad){
						 isFirstLoad = false;
						 String objectId = "";
							String infor_type = "";
							HashMap<String, Object> hm = new HashMap<String, Object>();
							if(mDataList.size() != 0){ //判断是否还有值，有的话则取第一个值
								selectedPosition = 0 ;
								Map<String, Object> m = mDataList.get(0);
								m.put("isSelected", "true");
								objectId = (String) m.get("objectId");
								infor_type = (String) m.get("infor_type");
							}else{ //无值，则不显示列表
								mListView.setVisibility(View.GONE);
								isEmpty.setVisibility(View.VISIBLE);
							}
							hm.put("isSave", "flase");
							hm.put("objectId", objectId);
			 				hm.put("infor_type", infor_type);
							mCallback.onObjectSelected(hm);
						 if(initTabUIFlag){
							 //如果是true  可以初始化 TAB
							 mCallback.initTabUI();
						 }else{
							initTabUIFlag = false;
						 }
						 // factorFlag is switched to "false" so the prompt appears at most once,
						 // even though reset() and the 18 reply reload the list.
						 if("true".equals(factorFlag) && "0".equals(ins_id) && "0".equals(mSelfApply)){
							 factorFlag = "false";
							 factorCheck();
						 }
					 }
				} else {
					// A success reply without businessDataList is treated as a server error.
					mListView.setVisibility(View.GONE);
					isEmpty.setText(R.string.serverError);
					isEmpty.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), R.string.serverError, Toast.LENGTH_LONG).show();
				}
			}else if ("18".equals(transType)) { //条件选人
				// Condition choice answered: reload the list from page 1.
				this.reset();
				this.getData();
			}
			
			// The search panel appears once 10 rows are loaded; nothing in this class hides it
			// again.
			if(mDataList.size() >= 10){
				search_panel.setVisibility(View.VISIBLE);
			}
		} else {
			String message = (String) map.get("message");
			mListView.setVisibility(View.GONE);
			isEmpty.setVisibility(View.VISIBLE);
			if (message != null && message.trim().length() != 0) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				isEmpty.setText(message);
			} else {
				Toast.makeText(getActivity(), R.string.serverError, Toast.LENGTH_SHORT).show();
				isEmpty.setText(R.string.serverError);
			}
		}
	}
	
	public void setSelectedView(View selectedView) {
		this.selectedView = selectedView;
	}
	
	public View getSelectedView() {
		return selectedView;
	}
	public String getTask_id() {
		return task_id;
	}

	public List<Map<String, Object>> getmDataList() {
		return mDataList;
	}
	
	public void setmDataList(List<Map<String, Object>> mDataList) {
		this.mDataList = mDataList;
	}
	public ObjInFormAdapter getAdapter() {
		return adapter;
	}

	public String getOperationType() {
		return operationType;
	}
	public void setName(final String name){
		// Renaming applies only when ins_id is "0" and operationType is "0" or "5"; in all other
		// cases the method returns without changes.
		if(!"0".equals(ins_id) || !("0".equals(operationType) || "5".equals(operationType))){
			return;
		}
		if(selectedView != null && mDataList.size() != 0){
			final TextView nameTextView = ((TextView) selectedView.findViewById(R.id.name_txtView));
			// The row's map changes on the calling thread; only the TextView update is posted to
			// the UI thread.
			mDataList.get(selectedPosition).put("name", name);
			getActivity().runOnUiThread(new Runnable() {
				
				public void run() {
					nameTextView.setText(name);
				}
			});
			
		}
	}
	
}
