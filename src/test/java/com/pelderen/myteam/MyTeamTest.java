package com.pelderen.myteam;

import android.widget.EditText;
import android.widget.ListView;

import com.pelderen.MainMenuActivity;
import com.pelderen.R;
import com.pelderen.emp.PeopleTestBase;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyTeamTest extends PeopleTestBase {

	/** Job 4: the members of the user's unit, paged to a short last page with a total, searchable; a member opens their file, Back returns to the list. */
	@Test
	public void myTeamPagesSearchesAndOpensAMember() {
		addPeople("Chen", 10, 200, "010202", "00000003");
		MainMenuActivity menu = signIn();
		openMenu(menu, "My team");
		MyTeamActivity team = follow(menu, MyTeamActivity.class);
		ListView list = (ListView) team.findViewById(R.id.myteamlistview);
		waitFor(() -> list.getCount() >= 10);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> "13 persons in total".equals(text(team, R.id.sum_myteam_tv)));
		assertTrue(rows(list, "name").startsWith("Li Si, Wang Fang, Zhao Li, Chen 1,"));

		((EditText) team.findViewById(R.id.search_value_edittxt)).setText("wang");
		team.findViewById(R.id.search_btn).performClick();
		waitFor(() -> "Wang Fang".equals(rows(list, "name")));
		list.performItemClick(list, 0, 0);
		waitFor(() -> "Wang Fang".equals(text(team, R.id.name)));
		assertEquals("My team", team.getSupportActionBar().getTitle().toString());
		assertFalse(list.isShown());

		team.onBackPressed();
		waitFor(() -> list.isShown() && team.findViewById(R.id.name) == null);
	}
}
