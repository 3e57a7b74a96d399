package com.pelderen.binding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelderen.LoginActivity;
import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.HttpReqTask;
import com.pelderen.bos.ReceiveTransData;
import com.pelderen.bos.TransVo;

import java.util.HashMap;

/**
 * 设备绑定：按服务器允许的方式（manual人工审批、sms短信验证）提交本设备的绑定申请
 */
public class BindingActivity extends ActionBarActivity implements
		View.OnClickListener, ReceiveTransData {

	private EditText phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		ApplicationEx app = ApplicationEx.getInstance();
		boolean manual = "1".equals(app.getAttribute("manual"));
		boolean sms = "1".equals(app.getAttribute("sms"));
		Button manualButton = (Button) findViewById(R.id.binding_manual);
		Button smsButton = (Button) findViewById(R.id.binding_sms);
		phone = (EditText) findViewById(R.id.binding_phone);
		manualButton.setVisibility(manual ? View.VISIBLE : View.GONE);
		smsButton.setVisibility(sms ? View.VISIBLE : View.GONE);
		phone.setVisibility(sms ? View.VISIBLE : View.GONE);
		if (!manual && !sms) {
			((TextView) findViewById(R.id.binding_hint)).setText(R.string.binding_none);
		}
		manualButton.setOnClickListener(this);
		smsButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("url", ApplicationEx.url + ":" + ApplicationEx.port);
		hm.put("transType", "2");
		hm.put("deviceid", ApplicationEx.getInstance().getDeviceInfo().getDeviceid());
		if (v.getId() == R.id.binding_sms) {
			String number = phone.getText().toString().trim();
			if (number.length() == 0) {
				Toast.makeText(this, R.string.binding_phone_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			hm.put("bindType", "sms");
			hm.put("phone", number);
		} else {
			hm.put("bindType", "manual");
		}
		new HttpReqTask(new TransVo("9102001001", hm), this).execute();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void execute(HashMap map) {
		String message = (String) map.get("message");
		if ("true".equals(map.get("succeed"))) {
			Toast.makeText(this, message != null ? message
					: getString(R.string.binding_sent), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(this, message != null ? message
					: getString(R.string.serverError), Toast.LENGTH_SHORT).show();
		}
	}
}
