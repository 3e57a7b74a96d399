package com.pelderen.myteam;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import com.pelderen.HJSJBaseActionBarActivity;
import com.pelderen.R;
import com.pelderen.util.fragment.OrganizationFragment;
import com.pelderen.util.tree.Node;

/**
 * My team: hosts EmpResultListFragment as R.id.emplist_fragment; a member's file goes into
 * R.id.content_frame, and when Back empties the back stack the list is shown again. The
 * organisation tree in the left drawer narrows the list to the unit picked.
 */
public class MyTeamActivity extends HJSJBaseActionBarActivity implements
		OrganizationFragment.OnOrganizationSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myteam_activity);
		getSupportActionBar().setTitle(R.string.my_team);
		final FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.left_drawer, OrganizationFragment.newInstance("UM", "", "", "1")).commit();
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (fragmentManager.getBackStackEntryCount() == 0) {
					getSupportActionBar().setTitle(R.string.my_team);
					((EmpResultListFragment) fragmentManager.findFragmentById(R.id.emplist_fragment)).init_onStart();
				}
			}
		});
	}

	@Override
	public void onOrganizationSelected(Node node) {
		((EmpResultListFragment) getSupportFragmentManager().findFragmentById(R.id.emplist_fragment)).getEmpDataByOrganization(node);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Holds myteam_staff_salary, which EmpResultListFragment shows while a member's file is open.
		getMenuInflater().inflate(R.menu.myteam_list, menu);
		return true;
	}
}
