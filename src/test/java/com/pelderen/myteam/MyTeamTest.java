/*
 * Tests the My team screen. The tests cover paging through the members of the user's unit,
 * searching, opening a member's file inside the same activity, narrowing to a unit from the
 * drawer's organisation tree, and handling overlapping searches and a refused page. Extra members
 * come from addPeople, and every test reaches the screen from the main menu through openMyTeam.
 */
package com.pelderen.myteam;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelderen.MainMenuActivity;
import com.pelderen.R;
import com.pelderen.emp.PeopleTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyTeamTest extends PeopleTestBase {

	/** The members of the user's unit, paged to a short last page with a total, searchable; a member opens their file, Back returns to the list. */
	@Test
	public void myTeamPagesSearchesAndOpensAMember() {
		// Adds ten members at post 010202 with a0100s 00000201 to 00000210. With the data's own
		// three members the team has 13, so the last page is short.
		addPeople("Chen", 10, 200, "010202", "00000003");
		MyTeamActivity team = openMyTeam();
		ListView list = (ListView) team.findViewById(R.id.myteamlistview);
		waitFor(() -> list.getCount() >= 10);
		// Selecting the last row asks for the next page; the total appears once paging reaches the
		// end.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> "13 persons in total".equals(text(team, R.id.sum_myteam_tv)));
		assertTrue(rows(list, "name").startsWith("Li Si, Wang Fang, Zhao Li, Chen 1,"));

		((EditText) team.findViewById(R.id.search_value_edittxt)).setText("wang");
		team.findViewById(R.id.search_btn).performClick();
		waitFor(() -> "Wang Fang".equals(rows(list, "name")));
		// The member's file opens inside the same activity, which hides the list while the title
		// stays "My team".
		list.performItemClick(list, 0, 0);
		waitFor(() -> "Wang Fang".equals(text(team, R.id.name)));
		assertEquals("My team", team.getSupportActionBar().getTitle().toString());
		assertFalse(list.isShown());

		// Back closes the file and shows the list again, with no name view left.
		team.onBackPressed();
		waitFor(() -> list.isShown() && team.findViewById(R.id.name) == null);
	}

	/** A search with no match shows the empty message; on a phone-sized screen it crashed (the list was cleared without telling the adapter). */
	@Test
	@Config(qualifiers = "w360dp-h800dp")
	public void myTeamSearchWithNoMatchShowsTheEmptyMessage() {
		MyTeamActivity team = openMyTeam();
		ListView list = (ListView) team.findViewById(R.id.myteamlistview);
		// Three children are laid out once the data's members have arrived.
		waitFor(() -> list.getChildCount() == 3);
		((EditText) team.findViewById(R.id.search_value_edittxt)).setText("nobody");
		team.findViewById(R.id.search_btn).performClick();
		waitFor(() -> shown(team, R.id.error_myteam));
		assertEquals("No team members", text(team, R.id.error_myteam_tv));
		waitFor(() -> list.getChildCount() == 0);
	}

	/** A unit picked in the drawer's organisation tree narrows the team to its members; units opened one after another each get their own departments. */
	@Test
	public void myTeamDrawerPicksAUnit() {
		MyTeamActivity team = openMyTeam();
		ListView list = (ListView) team.findViewById(R.id.myteamlistview);
		waitFor(() -> "Li Si, Wang Fang, Zhao Li".equals(rows(list, "name")));
		((DrawerLayout) team.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
		ListView tree = (ListView) team.findViewById(R.id.left_drawer).findViewById(R.id.treeview);
		waitFor(() -> tree.getCount() == 2);
		tree.performItemClick(tree, 0, 0); // Head Office: opens to its departments
		tree.performItemClick(tree, 1, 1); // and Branch Office, tapped before they came, to its own
		// Each of the two units opens to two departments, making six rows in all.
		waitFor(() -> tree.getCount() == 6);
		tree.performItemClick(tree, 2, 2); // Finance
		waitFor(() -> "2 persons in total".equals(text(team, R.id.sum_myteam_tv)));
		assertEquals("Wang Fang, Zhao Li", rows(list, "name"));
	}

	/** A search sent while a page loads shows only its own members. */
	@Test
	public void aSearchWhileAPageLoadsShowsOnlyItsOwnMembers() {
		MyTeamActivity team = openMyTeam();
		ListView list = (ListView) team.findViewById(R.id.myteamlistview);
		waitFor(() -> "Li Si, Wang Fang, Zhao Li".equals(rows(list, "name")));
		((EditText) team.findViewById(R.id.search_value_edittxt)).setText("li");
		team.findViewById(R.id.search_btn).performClick();
		((EditText) team.findViewById(R.id.search_value_edittxt)).setText("wang");
		team.findViewById(R.id.search_btn).performClick(); // before the first one's page came
		settle();
		waitFor(() -> "Wang Fang".equals(rows(list, "name")));
	}

	/** A failed page hides the loading row. */
	@Test
	public void aFailedPageEndsItsLoading() {
		MyTeamActivity team = openMyTeam();
		ListView list = (ListView) team.findViewById(R.id.myteamlistview);
		waitFor(() -> list.getCount() == 3);
		// Taking the 0K04 entry out of the user's funcpriv makes the next page request fail with
		// the message awaited below.
		server.data().user("zhangsan").funcpriv = server.data().user("zhangsan").funcpriv.replace(",0K04,", ",");
		team.findViewById(R.id.search_btn).performClick();
		waitFor(() -> "You have no right to see a team.".equals(ShadowToast.getTextOfLatestToast()));
		// The loading row must be hidden once the request has failed.
		assertEquals(View.GONE, team.findViewById(R.id.Loading_layout).getVisibility());
	}

	/** Signs in and opens My team from the main menu. */
	private MyTeamActivity openMyTeam() {
		MainMenuActivity menu = signIn();
		openMenu(menu, "My team");
		return follow(menu, MyTeamActivity.class);
	}
}
