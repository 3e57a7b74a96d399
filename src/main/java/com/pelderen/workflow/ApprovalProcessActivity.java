/*
 * Hosts the approval-process screen: newInstance packs the table id, task id and info type into a
 * Bundle for the launching intent, and onCreate passes those extras as arguments to an
 * ApprovalProcessFragment placed in the fragment container.
 */
package com.pelderen.workflow;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;

public class ApprovalProcessActivity extends HJSJBaseActionBarActivity{
	
	public static Bundle newInstance( String tabid,String taskid,String infor_type) {
		Bundle bundle=new Bundle();
		bundle.putString("tabid", tabid);
		bundle.putString("taskid", taskid);
		bundle.putString("infor_type", infor_type);
		return bundle;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval_process);
		String title=getString(R.string.approval_process);
		getSupportActionBar().setTitle(title); //设置标题
		Bundle bundle=getIntent().getExtras();
		
		FragmentTransaction ftransaction =getSupportFragmentManager().beginTransaction();
		ApprovalProcessFragment approvalProcessFragment=new ApprovalProcessFragment();
		// The fragment is added only when extras exist, because it reads its three keys from its
		// arguments.
		if(bundle!=null){
			approvalProcessFragment.setArguments(bundle); //绑定数据
			ftransaction.replace(R.id.fragment_container, approvalProcessFragment);
			ftransaction.commit();
		}
	}

}
