/*
 * Hosts the person-info fragment in content_frame, either for a scanned person, with contacts
 * shown, or for the signed-in user's own record.
 */
package com.pelderen.emp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.bos.User;
import com.pelderen.util.fragment.EmpMainInfoFragment;

public class EmpMainInfoClassActivity extends HJSJBaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emp_main_info_class_activity);

		Bundle extras = getIntent().getExtras();
		String dbpre = extras.getString("dbpre");
		String a0100 = extras.getString("a0100");

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 从Application中获取当前用户
		User user = ApplicationEx.getInstance().getUserview();

		Bundle bundle = new Bundle();
		// 是否是扫描二维码进入
		if (dbpre != null && dbpre.length() == 3) {
			setTitle(R.string.scan);
			getSupportActionBar().setTitle(R.string.scan);
			bundle.putCharSequence("A0100", a0100);
			bundle.putCharSequence("NBASE", dbpre);
			bundle.putBoolean("SHOW_CONTACT", true);
		}else{
			getSupportActionBar().setTitle(R.string.title_activity_emp_main_info);
			bundle.putCharSequence("A0100", user.getA0100());
			bundle.putCharSequence("NBASE", user.getDbname());
		}
		// Set to "99" in both cases.
		bundle.putCharSequence("QUERYTYPE", "99");

		Fragment mFragment = EmpMainInfoFragment.newInstance(bundle);
		// Re-created, the activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null)
			transaction.add(R.id.content_frame, mFragment);

		// Committed even when nothing was added, which leaves the restored fragment in place.
		transaction.commit();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu is shown but empty.
		return true;
	}
}
