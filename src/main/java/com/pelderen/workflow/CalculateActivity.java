/*
 * Builds a form with one labelled input row per entry of the "calculateList" extra, then returns
 * the entered values to the caller as one string. onCreate sizes the columns from the screen's
 * short side and copies the list. initUIView then adds one row per entry, choosing addCharControls
 * or addDateControls by the entry's "itemtype". Each input field takes its row index as view id,
 * which the OK handler uses to read the fields back in list order and join them into the
 * "calculate" result extra. getWidthPixels must run before initUIView, because the widths it sets
 * are applied while the rows are built.
 */
package com.pelderen.workflow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;
import com.pelderen.util.fragment.SetDateDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "deprecation", "unchecked" })
public class CalculateActivity extends HJSJBaseActionBarActivity {
	
	private ViewGroup mMainPanel;
	private int mTextViewLength;
	private int mEditTextLength;
	// Each map is read for "itemdesc", "itemtype" and "length"; its position in the list is also
	// the view id of its input field.
	private ArrayList<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculate);
		mMainPanel = (ViewGroup) findViewById(R.id.mainpanel);
		getWidthPixels();
		Bundle bundle = getIntent().getExtras();
		if( bundle != null && bundle.size() > 0 ) {
			List temporaryList = null;
			temporaryList = bundle.getStringArrayList("calculateList");
			list.addAll(temporaryList);
		}
		initUIView();
		Button okbtn = (Button) findViewById(R.id.okbtn);
		okbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StringBuffer sb = new StringBuffer();
				int n = list.size();
				// Builds a leading comma plus "desc:value" for each row, so rows W=3 and H=5 give
				// ",W:3,H:5".
				for( int i=0;i<n; ++i ) {
					// each input field was given its row index as view id
					EditText etv = (EditText)findViewById(i);
					Map<String, Object> hm = list.get(i);
					String itemtype = (String) hm.get("itemtype");
					sb.append(","+hm.get("itemdesc"));
					String value = etv.getText().toString();
					// A '-' in a date value becomes '.', matching the yyyy.MM.dd pattern used when
					// the date field is filled.
					if (itemtype.equalsIgnoreCase("D")) {

						value = value.replace("-", ".");
					}
					sb.append(":"+value);
				}
				Intent intentResult = new Intent();
				// substring(1) drops the comma added before the first pair, turning ",W:3,H:5"
				// into "W:3,H:5".
				intentResult.putExtra("calculate", sb.substring(1));
				setResult(RESULT_OK, intentResult);
				finish();
				
			}
		});
		Button cancelbtn = (Button) findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				
			}});
	}
	private void getWidthPixels() {
		int screenShort;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		// Uses the smaller dimension so the widths do not change with orientation: 720x1280 gives
		// a short side of 720, a label width of 216 and an input width of 360.
		if( metric.widthPixels < metric.heightPixels ) {
			screenShort = metric.widthPixels;
		}
		else {
			screenShort = metric.heightPixels;
		}
		mTextViewLength = (int)(screenShort * 0.3);
		mEditTextLength = (int)(screenShort * 0.5);
	}
    // Text style shared by every label and input field.
    private int resid = R.style.itemtext;
    private void initUIView() {
		for(int i=0; i < list.size(); ++i ) {
			Map<String, Object> hm = list.get(i);
			
			LinearLayout lplayout = new LinearLayout(this);
			lplayout.setOrientation(LinearLayout.HORIZONTAL);
			lplayout.setBackgroundResource(R.drawable.border);
			TextView txtview = new TextView(this);
			txtview.setText((String)hm.get("itemdesc"));
			txtview.setWidth(mTextViewLength);
			txtview.setTextAppearance(this, resid);
			txtview.setGravity(Gravity.RIGHT);
			
			lplayout.addView(txtview);	
			String itemtype = ((String)hm.get("itemtype"));
			// Types A, N and any unknown type all get a text field; only D gets the date picker
			// controls.
			if (itemtype.equalsIgnoreCase("A")) {
				addCharControls(lplayout, hm, i);
			} else if (itemtype.equalsIgnoreCase("N")) {
				addCharControls(lplayout, hm, i);
			} else if (itemtype.equalsIgnoreCase("D")) {
				addDateControls(lplayout, hm, i);
			} else {
				addCharControls(lplayout, hm, i);
			}
			lplayout.setGravity(Gravity.CENTER_VERTICAL);
			mMainPanel.addView(lplayout);
		}
		
	}
	private void addCharControls(LinearLayout lplayout, Map<String, Object> hm, int index) {
		String itemtype = ((String)hm.get("itemtype"));
		final EditText editText = new EditText(this);
		editText.setId(index);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;		
        editText.setWidth(mEditTextLength);
        editText.setTextAppearance(this, resid);
        // Every row needs a numeric "length" string, since Integer.valueOf throws on anything
        // else.
        Integer length = Integer.valueOf((String)hm.get("length"));
        String input = " ";
        // N fields start at "0". A nonzero length allows decimal input capped at that many
        // characters, and zero allows integer input with no cap. A fields only get the length cap,
        // and other types start as " " with no limits.
        if( itemtype.equalsIgnoreCase("N")) {
        	input = "0";
        	if( length !=null && length.intValue() != 0 ) {
        		editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length)});    		
        	}
        	else {
        		editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        	}
        }
        else if(itemtype.equalsIgnoreCase("A")) {
        	if( length !=null ) {
        		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length)});    		
        	}
        }
        editText.setText(input);
     	final String initialText = input;
     	editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String value = s.toString();
				// Comma and colon are the pair and field separators of the result string, so
				// typing either resets the field and shows a toast. The reset fires this listener
				// again, but the initial text contains neither character, so it stops there.
				if (value.indexOf(",") >= 0 || value.indexOf(":") >= 0) {
					editText.setText(initialText);
					Toast.makeText(CalculateActivity.this, getString(R.string.invalidInputs), 
							Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		lplayout.addView(editText, lp);		
	}
	
	// Adds a date field filled with today's date and a "..." button beside it, stacked in a
	// vertical layout that is added to the row.
	private void addDateControls(LinearLayout lplayout, Map<String, Object> hm, int index){
		
		LinearLayout date_layout = new LinearLayout(this);
		date_layout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout f_date_layout = new LinearLayout(this);
		f_date_layout.setOrientation(LinearLayout.HORIZONTAL);		
		final EditText editText = new EditText(this);
		
		editText.setId(index);	
		// The field cannot take focus, so the keyboard cannot edit it; it changes only through the
		// dialog, which is given the field itself.
		editText.setFocusable(false);
		editText.setInputType(InputType.TYPE_CLASS_DATETIME);
		
		editText.setWidth(mEditTextLength);
		editText.setTextAppearance(this, resid);											
		SimpleDateFormat df = 
		        new SimpleDateFormat("yyyy.MM.dd");
		editText.setText(df.format(new Date()));
		f_date_layout.addView(editText);
		
		Button f_btn = new Button(this);
		f_btn.setText("...");
		f_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment opts = new SetDateDialogFragment(editText);
				opts.setStyle(DialogFragment.STYLE_NORMAL, 0);
				opts.show(getSupportFragmentManager(), "dialog");
			}
		});
		f_date_layout.addView(f_btn);
		
		date_layout.addView(f_date_layout);
		lplayout.addView(date_layout);		
	}		
}
