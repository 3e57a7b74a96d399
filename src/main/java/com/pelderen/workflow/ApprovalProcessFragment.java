/*
 * Shows the approval history of one workflow task. onCreateView first sends a request built from
 * the three argument strings, then binds the title, name and two row containers. The HttpReqTask
 * reply comes back through execute, which either shows an error toast or passes the map to
 * addData. addData fills the header and builds one row for the applicant and one per approver
 * through addChildControls, picking rounded backgrounds by each row's place in its group.
 */
package com.pelderen.workflow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.R;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApprovalProcessFragment extends Fragment implements ReceiveTransData{
	
	private TextView mTitleTV;//标题
	private TextView mNameTV;//申请人
	private LinearLayout mApplyLinearLayout;//申请人审批
	private LinearLayout mApprovalLinearLayout;//其他节点审批
	/**
	 * Text appearance applied to every TextView that addChildControls creates.
	 */
	private int editTextStyle=R.style.edittext;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview=inflater.inflate(R.layout.flow_approval_process, container, false);
        initData();
        initUIView(rootview);
		return rootview;
    }
    private void initUIView(View rootview){
    	mTitleTV=(TextView)rootview.findViewById(R.id.flow_approval_title);
    	mNameTV=(TextView)rootview.findViewById(R.id.flow_approval_name);
    	mApplyLinearLayout=(LinearLayout)rootview.findViewById(R.id.flow_apply_linear_layout);
    	mApprovalLinearLayout=(LinearLayout)rootview.findViewById(R.id.flow_approvers_linear_layout);
    }
    
    /**
     * Reads the three strings that ApprovalProcessActivity.newInstance stored and sends them with
     * transType "16". execute only renders a reply whose transType is also "16", so the two values
     * must stay in step.
     */
    private void initData(){
    	String tabid=getArguments().getString("tabid");
    	String taskid=getArguments().getString("taskid");
    	String infor_type=getArguments().getString("infor_type");
		HashMap<String,Object> hm = new  HashMap<String,Object>();
		hm.put("transType", "16");
		hm.put("tabid", tabid);
		hm.put("taskid", taskid);
		hm.put("infor_type", infor_type);
		TransVo transvo = new TransVo("9102009001",hm);
		HttpReqTask reqtask = new HttpReqTask(transvo, this);
		reqtask.execute();
    }
	@SuppressWarnings("unchecked")
	@Override
	public void execute(HashMap map) {
		if(getActivity()==null){// the screen was left before the reply
			return;
		}
		// A reply counts as a success only when "succeed" is exactly the string "true". A missing
		// key falls to the error branch, which toasts the server message or, without one, the
		// generic server-error string.
		String succeed = (String)map.get("succeed");
		if(succeed!=null&&succeed.equals("true")){
			String transType = (String)map.get("transType");
			// A successful reply with any other transType is ignored without feedback.
			if("16".equals(transType)){
				addData(map);
			}
		}else{
			String message = (String)map.get("message");
			if(message!=null){
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getActivity(), R.string.serverError, Toast.LENGTH_SHORT).show();
			}

		}		
	}
	@SuppressWarnings("unchecked")
	private void addData(HashMap map){
    	// screenShort is the shorter screen side in pixels, so the label column keeps the same
    	// width after rotation. For example, 1080x1920 portrait and 1920x1080 landscape both give
    	// 1080.
    	DisplayMetrics metric=new DisplayMetrics();         
    	getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
    	int screenShort=metric.widthPixels;
    	if(metric.widthPixels>metric.heightPixels){
    		screenShort=metric.heightPixels;
    	}
    	
    	String title = (String)map.get("title");
    	mTitleTV.setText(title);
    	String name=(String)map.get("name");
    	String nameTitle=getString(R.string.approval_name_title);
    	
		// Info types "2" and "3" switch the label before the applicant name to the second label
		// string. Any other or missing value keeps the first.
		Bundle bundle=getArguments();
		if(bundle!=null){
			String inforType=bundle.getString("infor_type");
			if("2".equals(inforType)||"3".equals(inforType)){
				nameTitle=getString(R.string.approval_name_title2);
			}
		}
    	mNameTV.setText(nameTitle+"  "+name);
    	
    	// The applicant row from "firstmap" is always drawn as one whole rounded block (singleton
    	// true) in its own container.
    	Map<String,Object> applyMap=(Map<String,Object>)map.get("firstmap");
    	addChildControls(mApplyLinearLayout,applyMap,true,0,false,screenShort);
    	
    	List<Map<String,Object>> approvalList=(List<Map<String,Object>>)map.get("otherList");
    	// Approver backgrounds depend on the row's position. One row uses the whole-item shape,
    	// and two rows are first and last. With four rows, indices 0 to 3 get first, middle,
    	// middle, last. An empty or missing list adds nothing.
    	if(approvalList!=null&&approvalList.size()>0){
	    	if(approvalList.size()==1){//只有一条记录
	    		addChildControls(mApprovalLinearLayout,approvalList.get(0),true,0,true,screenShort);
	    	}else if(approvalList.size()==2){
	    		addChildControls(mApprovalLinearLayout,approvalList.get(0),false,0,true,screenShort);
	    		addChildControls(mApprovalLinearLayout,approvalList.get(1),false,1,true,screenShort);
	    	}else{//多于两条记录
	    		int size=approvalList.size();
	    		addChildControls(mApprovalLinearLayout,approvalList.get(0),false,0,true,screenShort);
	    		for(int i=1;i<size-1;i++){
	    			addChildControls(mApprovalLinearLayout,approvalList.get(i),false,2,true,screenShort);
	    		}
	    		addChildControls(mApprovalLinearLayout,approvalList.get(size-1),false,1,true,screenShort);
	    	}
	    		
    	}
    	
    }
	/**
	 * 
	 * @param linearLayout 在那个control上添加
	 * @param map 添加的数据
	 * @param singleton 是否只有一条记录
	 * @param position 0:第一条记录;1:最后一条记录;2:中间记录
	 * @param flag 是否是审批节点
	 */
    private void addChildControls(LinearLayout linearLayout,Map map,boolean singleton,int position,boolean flag,int screenShort){
    	LinearLayout itemLinearLayout=new LinearLayout(getActivity());
		itemLinearLayout.setOrientation(LinearLayout.VERTICAL);
		
		// singleton takes precedence over position. Otherwise position 0 means first, 1 means last
		// and any other value means middle.
		if(singleton){//只有一条记录
			itemLinearLayout.setBackgroundResource(R.drawable.preference_whole_item_white);
		}else{//多条记录
			switch (position) {
			case 0:
				itemLinearLayout.setBackgroundResource(R.drawable.preference_first_item_white);
				break;
			case 1:
				itemLinearLayout.setBackgroundResource(R.drawable.preference_last_item_white);
				break;
			default:
				itemLinearLayout.setBackgroundResource(R.drawable.preference_item_white);
				break;
			}
		}
		
		LinearLayout mainLinearLayout=new LinearLayout(getActivity());
		mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParam=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 10 above and 10 below the row content.
		layoutParam.setMargins(0, 10, 0, 10);
		mainLinearLayout.setLayoutParams(layoutParam);
		
		//申请人、审批人
		TextView appuserTextView=new TextView(getActivity());
		LinearLayout.LayoutParams layoutParam1=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam1.gravity=Gravity.CENTER;
		appuserTextView.setLayoutParams(layoutParam1);
		// String concatenation accepts any value, so a missing key shows as the text null instead
		// of throwing.
		appuserTextView.setText(""+map.get("appuser"));
		// The role label column is a quarter of the shorter side, for example 270 px on a 1080 px
		// side, so the right column lines up across rows.
		appuserTextView.setWidth((int) (screenShort*0.25));
		appuserTextView.setTextAppearance(getActivity(), editTextStyle);
		mainLinearLayout.addView(appuserTextView);
		
		//姓名、时间、意见
		LinearLayout timeOpinionLinearLayout=new LinearLayout(getActivity());
		timeOpinionLinearLayout.setOrientation(LinearLayout.VERTICAL);
		//姓名
		TextView nameTextView=new TextView(getActivity());
		nameTextView.setTextAppearance(getActivity(), editTextStyle);
		nameTextView.setText(""+map.get("a0101"));
		timeOpinionLinearLayout.addView(nameTextView);
		//时间
		TextView timeTextView=new TextView(getActivity());
		timeTextView.setText(""+map.get("end_date"));
		timeTextView.setTextAppearance(getActivity(), editTextStyle);
		timeOpinionLinearLayout.addView(timeTextView);
		//意见
		TextView opinionTextView=new TextView(getActivity());
		opinionTextView.setTextAppearance(getActivity(), editTextStyle);
		// The opinion line joins sp_yj and content with two spaces.
		opinionTextView.setText(map.get("sp_yj")+"  "+map.get("content"));
		timeOpinionLinearLayout.addView(opinionTextView);
		mainLinearLayout.addView(timeOpinionLinearLayout);
		
		itemLinearLayout.addView(mainLinearLayout);
		// Rows appear in the order of the calls, which is why addData adds the first row, then the
		// middle rows, then the last.
		linearLayout.addView(itemLinearLayout);
    }
}
