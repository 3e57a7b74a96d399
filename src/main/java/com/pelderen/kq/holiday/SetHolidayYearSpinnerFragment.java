/*
 * Year-choice dialog for the two leave screens. It asks the server which years have records and
 * lists them in the spinner inherited from VariableSpinnerFragment. typeHoliday, given by the
 * host, decides the request: "0" for the leave list, "1" for the time-off list. getData sends the
 * request and calls startLoad; execute puts the years into dataList and calls endLoad in every
 * case, so each startLoad is matched by an endLoad when the reply arrives.
 */
package com.pelderen.kq.holiday;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.TransVo;
import com.pelderen.bos.User;
import com.pelderen.util.fragment.VariableSpinnerFragment;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class SetHolidayYearSpinnerFragment extends VariableSpinnerFragment 
{
	//0:假期  1：调休
	private String typeHoliday="0";

	/**
	 * typeHoliday stays "0" here, so this dialog requests the years for the leave list.
	 */
	public SetHolidayYearSpinnerFragment(Handler handler, String title,
			String filedName) {
		super(handler, title, filedName);
	}

	/** For the system, which rebuilds the dialog through it; the base then closes it. */
	public SetHolidayYearSpinnerFragment() {
	}
	
	public SetHolidayYearSpinnerFragment(Handler handler, String title,
			String filedName,String typeHoliday) {
		super(handler, title, filedName);
		this.typeHoliday=typeHoliday;
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v= super.onCreateView(inflater, container, savedInstanceState);
		
		// Years already in dataList are reused when the view is created again, so a request is
		// sent only while the list is empty.
		if (dataList.size()==0) {
		   //获取数据
		   getData();
		}

		return v; 
	} 

	@Override
    public void getData(){
		Log.i("VariableSpinnerFragment", "getData()");
  		
  		ApplicationEx app=ApplicationEx.getInstance();
  		User user=app.getUserview();
  		String a0100=user.getA0100();
 		
  		HashMap hm=new HashMap();
  		hm.put("a0100",a0100);
  		hm.put("nbase", user.getDbname());
  		// A typeHoliday other than "0" or "1" sends the request with no transType.
  		if ("0".equals(typeHoliday)) {
  			hm.put("transType","6");
  		}
  		else if ("1".equals(typeHoliday)){
  			hm.put("transType","7");
  		}
  		
  		TransVo transvo=new TransVo("9102002101",hm);
  		
  		HttpReqTask reqtask=new HttpReqTask(transvo,this);
  		reqtask.execute();
  		
  		// startLoad is called after the task is started and is matched by endLoad in execute.
  		super.startLoad();
	}
	
    /**
     * 处理服务器返回的年份信息
     */
	@Override
	public void execute(HashMap map) {
		
  		String succeed=(String)map.get("succeed");
  		if(succeed!=null&&succeed.equals("true")){  //服务器返回成功
  			ArrayList<String> years=(ArrayList<String>)map.get("years");
  			// A null or empty year list keeps whatever years the spinner already has. A non-empty
  			// list replaces them, so repeated loads don't duplicate entries.
  			if (years!=null&&years.size()!=0) {
  				dataList.clear();
  				dataList.addAll(years);
				
				adapter.notifyDataSetChanged();
  			}
  			

  		}else{  			
  			String message=(String)map.get("message");
  		    // On failure, the toast shows the server's message and the spinner keeps its previous
  		    // years.
  		    Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
  		}
  		
		// Reached on both success and failure, ending the load begun in getData.
		super.endLoad();
	}	
}
