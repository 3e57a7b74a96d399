/*
 * Dialog for merging or transferring an organization or post item, then reporting the result to an
 * ObjInFormListFragment. onCreateDialog calls initUI to build the title, default the date to
 * yesterday and wire the pickers. For a merge the spinner is filled from the arguments; for a
 * transfer the target is chosen in a code search dialog whose handler stores orgCode. OK validates
 * the name and date, uses cheatDialog to keep the dialog open on bad input, and sends an
 * HttpReqTask whose reply comes back through execute, which refreshes the list or shows a message.
 */
package com.pelderen.workflow;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;
import com.pelderen.util.fragment.SearchCodeDialogFragment;
import com.pelderen.util.fragment.SetDateDialogFragment;

import java.lang.reflect.Field;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 合并或转移机构
 * 
 */
@SuppressLint("ValidFragment")
public class MergeOrTransferDialogFragment extends DialogFragment implements ReceiveTransData{
	protected static final String TAG = "MergeOrTransferDialogFragment";
	

	/**
	 * Parallel lists read from the arguments only when operationType is "8": the spinner shows
	 * codeitemDescList, and the same position in codeitemValueList gives the id sent, so both need
	 * the same order and length.
	 */
	private ArrayList codeitemDescList = null;
	private ArrayList codeitemValueList = null; 
	private EditText validDate_editText;
	private LinearLayout mergedCode_linearLayout;
	private Spinner mergedCode_spinner;
	private EditText name_editText;
	private TextView name_textView;
	/**
	 * Stays empty until the code search dialog reports back, and is sent as transfercodeitemid.
	 */
	private String orgCode = "";
	
	
	private String operationType;//合并或转移
	private String table_name;//表名
	private String maxstartdate;//部门最大业务时间
	private String infor_type;//2 单位，其他为职位
	private String title = "";
	private ObjInFormListFragment objInFormListFragment = null;
	
	
	/**
	 * objInFormListFragment is the list refreshed after a successful reply; when operationType is
	 * "8" the two code item lists must already be in the arguments before the dialog is shown.
	 */
	public MergeOrTransferDialogFragment(ObjInFormListFragment objInFormListFragment, String operationType, String table_name, String maxstartdate, String infor_type) {
			this.operationType = operationType;
			this.table_name = table_name;
			this.maxstartdate = maxstartdate;
			this.infor_type =infor_type;
			this.objInFormListFragment = objInFormListFragment;
	}

	/**
	 * The system uses this one when it rebuilds the dialog (rotation, restore), and onCreate then
	 * closes it.
	 */
	public MergeOrTransferDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt by the system, the dialog has no form list to report to: it closes, and the menu
		// asks again.
		if (objInFormListFragment == null) {
			// Without a dialog to build, onCreateDialog and initUI do not run with the empty
			// fields this construction leaves.
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.flow_org_merge_or_transfer, null);
		// initUI must run first: it sets title, which the builder reads next, and every view field
		// the button handlers use.
		initUI(v);
		return new AlertDialog.Builder(getActivity())
				.setView(v)
				.setTitle(title)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								HashMap<String,Object> hm = new HashMap<String, Object>();
								String transType = "";
								String name = name_editText.getText().toString().trim();
								// An empty name keeps the dialog open, sends nothing and shows a
								// toast naming the label of the missing field.
								if(name.length()==0){
									cheatDialog(dialog, true);
									String message = getResources().getString(
											R.string.fillIn)
											+ name_textView.getText()
													.toString();
									Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
											.show();
								}else{
									if("8".equals(operationType)){
										transType = "20"; //合并操作
										//目标机构代码
										int position = mergedCode_spinner.getSelectedItemPosition();
										String combinecodeitemid = (String)codeitemValueList.get(position);
										//被合并代码
										hm.put("combinecodeitemid", combinecodeitemid);
										hm.put("tarcodeitemdesc", name);
									}else if("9".equals(operationType)){
										transType = "21"; // 转移操作
										//被转移组织
										hm.put("transfercodeitemid", orgCode);
									}

									String validDate = validDate_editText.getText().toString().trim();
									
									// Both strings are parsed as yyyy-MM-dd and compared in
									// milliseconds: a date equal to maxstartdate passes, a day
									// earlier is rejected, and {date} in the message is replaced
									// by maxstartdate.
									if(strToDate(validDate).getTime()<strToDate(maxstartdate).getTime()){
										cheatDialog(dialog, true);
										String message = getResources().getString(
												R.string.valid_date)
												+ getResources().getString(
														R.string.max_date);
										message = message.replace("{date}", maxstartdate);
										Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
									}else{
										// Valid input lets the dialog close normally, and the
										// request is sent with this fragment as receiver so the
										// reply reaches execute.
										cheatDialog(dialog, false);
										hm.put("end_date", validDate);//有效日期
										hm.put("transType", transType);
										hm.put("table_name", table_name);
										hm.put("infor_type", infor_type);
										new HttpReqTask(new TransVo("9102009001",hm),MergeOrTransferDialogFragment.this).execute();
									}
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								// Resets the flag so Cancel closes the dialog even after a failed
								// OK left it open.
								cheatDialog(dialog, false);
							}
						})
				.create();
	}
	
	private void initUI(View v){
		// infor_type "2" gives the organization string and any other value the post string;
		// operationType "8" then appends merge, any other value transfer.
		if("2".equals(infor_type)){
			title = getResources().getString(R.string.organization);
		}else{	
			title = getResources().getString(R.string.post);
		}
		if("8".equals(operationType)){
			title += getResources().getString(R.string.merge);
		}else{	
			title += getResources().getString(R.string.transfer);
		}
		
		validDate_editText = (EditText) v.findViewById(R.id.validDate_editText);
		// The date field takes no typing: a tap opens SetDateDialogFragment seeded with the
		// current text, and that dialog receives the field to write the new date into.
		validDate_editText.setCursorVisible(false);
		validDate_editText.setFocusable(false);
		// The default is yesterday; Calendar months start at 0, so month is incremented and then
		// both parts are padded to two digits, e.g. month index 2 and day 5 give "-03-05".
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1); 
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		month++;
		String mm = "" + month;
		String dd = "" + day;
		if (month < 10)
			mm = "0" + month;
		if (day < 10)
			dd = "0" + day;
		
		String date = year + "-" + mm + "-" + dd;
		validDate_editText.setText(date);
		validDate_editText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String date = validDate_editText.getText().toString();
				SetDateDialogFragment setDateDialogFragment = new SetDateDialogFragment(
						validDate_editText, date);
				setDateDialogFragment.setStyle(SetDateDialogFragment.STYLE_NORMAL,
						0);
				setDateDialogFragment.show(getFragmentManager(), "dialog");
			}
			
		});
		
		mergedCode_linearLayout = (LinearLayout)v.findViewById(R.id.mergedCode_linearLayout);
		mergedCode_spinner = (Spinner) v.findViewById(R.id.mergedCode_spinner);
		name_editText = (EditText) v.findViewById(R.id.name_editText);
		name_textView = (TextView) v.findViewById(R.id.name_textView);
		
		if("8".equals(operationType)){
			codeitemDescList = this.getArguments().getCharSequenceArrayList("codeitemDescList");
			codeitemValueList = this.getArguments().getCharSequenceArrayList("codeitemValueList");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item,
					codeitemDescList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mergedCode_spinner.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			mergedCode_linearLayout.setVisibility(View.VISIBLE);
			name_textView.setText(R.string.merged_name);
		}else{
			mergedCode_linearLayout.setVisibility(View.GONE);
			name_textView.setText(R.string.target_org_name);
			// In transfer mode the name also takes no typing and comes only from the code search
			// dialog.
			name_editText.setCursorVisible(false);
			name_editText.setFocusable(false);
			name_editText.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// what 0 carries the descriptions to show and the ids, which are kept in
					// orgCode; other message codes are ignored.
					Handler handler = new Handler(){
						@Override
						public void handleMessage(Message msg)  
						{
							switch (msg.what)
							{
								case 0:
									String itemdescs = (String) msg.getData().get("itemdescs");  
									orgCode = (String) msg.getData().get("itemids");  
									name_editText.setText(itemdescs);
									break;
								default:
									break;
							}
							super.handleMessage(msg);
						}
					};
					SearchCodeDialogFragment searchCodeDialogFragment = SearchCodeDialogFragment
					.newInstance("um", "",
							getResources().getString(
									R.string.statis_org), "1", true,handler);
					searchCodeDialogFragment.setStyle(
							SearchCodeDialogFragment.STYLE_NORMAL, 0);
					searchCodeDialogFragment.show(getFragmentManager(), "dialog");
					
				}
				
			});
		}
		
		
		
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void execute(HashMap map){
		// succeed must be the string "true"; any other value, a missing one included, gives the
		// server error toast.
		String succeed = (String) map.get("succeed");
		if (succeed != null && succeed.equals("true")){
			String transType = (String) map.get("transType");
			// For a transfer, any transferMessage other than saveok is shown in a non-cancelable
			// alert on the list's activity, and the method returns without refreshing.
			if("21".equals(transType)){
				String transferMessage = (String) map.get("transferMessage");
				if(!"saveok".equals(transferMessage)){
					AlertDialog.Builder builder = new AlertDialog.Builder(objInFormListFragment.getActivity());
					builder.setCancelable(false);
					builder.setInverseBackgroundForced(true);
					builder.setTitle(R.string.message);
					builder.setMessage(transferMessage);
					builder.setCancelable(false);
					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}});
					builder.show();
					return;
				}
			}
			// On success the list is reset and reloaded, then a success toast is shown.
			objInFormListFragment.reset();
			objInFormListFragment.getData();
			String message = ApplicationEx.getValue(R.string.success);
			Toast.makeText(ApplicationEx.getInstance().getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}else {
			Toast.makeText(ApplicationEx.getInstance().getApplicationContext(),
					R.string.serverError, Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Parsing with a ParsePosition throws no ParseException: text that does not parse yields null,
	 * and anything after a valid date is ignored.
	 */
	public Date strToDate(String strDate) {      

        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd"); 
        ParsePosition pos = new ParsePosition(0);      
        return formatter.parse(strDate, pos);      
    }  
	
	/**
	 * Looks up mShowing on the superclass of the dialog's own class and stores !cheat in it; if
	 * the field is missing or cannot be set, the error is only printed and the button keeps its
	 * default dismissal.
	 */
	public void cheatDialog(DialogInterface dialog,boolean cheat){
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// cheat为true时将mShowing设为false，使点击按钮后对话框不被关闭
			field.set(dialog, !cheat);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}
}
