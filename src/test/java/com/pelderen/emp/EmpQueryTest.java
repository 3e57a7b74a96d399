package com.pelderen.emp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelderen.MainMenuActivity;
import com.pelderen.R;
import com.pelderen.util.fragment.QuickQueryFragment;
import com.pelderen.util.tree.Node;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmpQueryTest extends PeopleTestBase {

	/**
	 * The screen is reached by tapping the grid entry and following the intent the menu started.
	 */
	private EmpQueryActivity open() {
		MainMenuActivity menu = signIn();
		openMenu(menu, "Employee query");
		return follow(menu, EmpQueryActivity.class);
	}

	private static ListView list(EmpQueryActivity query) {
		return (ListView) query.findViewById(R.id.search_result_listview);
	}

	private static String names(EmpQueryActivity query) {
		// This returns null while the result list does not exist yet, so waits can poll safely
		// before the screen is built.
		return list(query) == null ? null : rows(list(query), "name");
	}

	private static void search(EmpQueryActivity query, String keywords) {
		((EditText) query.findViewById(R.id.empSearchPersonText)).setText(keywords);
		query.findViewById(R.id.empSearchPersonButton).performClick();
	}

	/** The view the current content fragment shows. */
	private static View content(EmpQueryActivity query) {
		// Quick query and the tree picker replace the result list in content_frame, so the current
		// fragment's view is looked up again on every call.
		return query.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	/** Keyword search pages until an empty page and shows the total; an empty keyword or no match shows the empty message. */
	@Test
	public void keywordSearchPagesToTheEndAndEmptySearchesShowTheEmptyMessage() {
		// Eleven "Qian" people make the keyword fill one page of 10 and leave 1 person for a
		// second page.
		addPeople("Qian", 11, 100, "020201", "");
		EmpQueryActivity query = open();
		waitFor(() -> list(query) != null && list(query).getCount() == 10);
		assertEquals("Name or mobile number", ((EditText) query.findViewById(R.id.empSearchPersonText)).getHint());

		search(query, "qian");
		waitFor(() -> list(query).getCount() == 10 && names(query).startsWith("Qian 1,"));
		// Selecting row 9 loads the eleventh row; selecting row 10 then fetches an empty page,
		// which ends paging and shows the total.
		list(query).setSelection(9);
		waitFor(() -> list(query).getCount() == 11);
		list(query).setSelection(10);
		waitFor(() -> "11 persons in total".equals(text(query, R.id.loading_tv)));

		search(query, "");
		waitFor(() -> shown(query, R.id.personIsEmpty) && list(query).getAdapter().getCount() == 0);
		search(query, "zh");
		waitFor(() -> "Zhang San, Zhao Li, Zhou Min, Zheng Yan".equals(names(query)));
		search(query, "Nobody");
		waitFor(() -> shown(query, R.id.personIsEmpty) && list(query).getAdapter().getCount() == 0);
	}

	/** A saved condition from the drawer; history adds former members, and a search within the last result narrows it. */
	@Test
	public void savedConditionWithHistoryAndWithinLastResult() {
		EmpQueryActivity query = open();
		ExpandableListView drawer = (ExpandableListView) query.findViewById(R.id.left_drawer);
		waitFor(() -> drawer.getExpandableListAdapter().getGroupCount() == 2);
		drawer.performItemClick(drawer, 2, 0);
		waitFor(() -> "Sun Qiang, Zhou Min, Wu Lei, Zheng Yan".equals(names(query)));

		AlertDialog options = options(query);
		((CheckBox) options.findViewById(R.id.his_check)).setChecked(true);
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Zhao Li, Sun Qiang, Zhou Min, Wu Lei, Zheng Yan".equals(names(query)));

		options = options(query);
		((CheckBox) options.findViewById(R.id.second_check)).setChecked(true);
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Zhao Li, Sun Qiang, Zhou Min, Wu Lei, Zheng Yan".equals(names(query)));
		search(query, "Zh");
		waitFor(() -> "Zhao Li, Zhou Min, Zheng Yan".equals(names(query)));
	}

	private static AlertDialog options(EmpQueryActivity query) {
		shadowOf(query).clickMenuItem(R.id.options);
		AlertDialog[] dialog = new AlertDialog[1];
		// The spinner's two entries show that the dialog's data has loaded, not merely that the
		// dialog is open.
		waitFor(() -> (dialog[0] = (AlertDialog) ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
				&& ((Spinner) dialog[0].findViewById(R.id.nbase_spinner)).getCount() == 2);
		return dialog[0];
	}

	/** The fuzzy option (contains instead of starts with). */
	@Test
	public void optionsFuzzy() {
		EmpQueryActivity query = open();
		waitFor(() -> list(query) != null && list(query).getCount() == 8);
		AlertDialog options = options(query);
		((CheckBox) options.findViewById(R.id.like_check)).setChecked(true);
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list(query) != null && list(query).getCount() == 8);
		search(query, "li");
		waitFor(() -> "Li Si, Zhao Li".equals(names(query)));
	}

	/** Quick query by text, number and date range. */
	@Test
	public void quickQueryByTextNumberAndDate() {
		EmpQueryActivity query = open();
		shadowOf(query).clickMenuItem(R.id.quick_query);
		// The form's inputs are found by numeric view ids; the test waits for 301 to exist and
		// then fills 0, 2 and 3.
		waitFor(() -> content(query).findViewById(301) != null);
		View form = content(query);
		((EditText) form.findViewById(0)).setText("Zh");
		((EditText) form.findViewById(2)).setText("4");
		((EditText) form.findViewById(3)).setText("2019-01-01");
		form.findViewById(R.id.okbtn).performClick();
		waitFor(() -> "Zhou Min, Zheng Yan".equals(names(query)));
	}

	/** A keyword search in a saved condition stays when a person is opened and left; a search sent while a page loads shows only its own rows. */
	@Test
	public void keywordSearchOutlivesAPersonAndASecondSearchReplacesTheFirst() {
		addPeople("Qian", 11, 100, "020201", "");
		EmpQueryActivity query = open();
		ExpandableListView drawer = (ExpandableListView) query.findViewById(R.id.left_drawer);
		waitFor(() -> drawer.getExpandableListAdapter().getGroupCount() == 2);
		drawer.performItemClick(drawer, 2, 0);
		waitFor(() -> names(query) != null && names(query).startsWith("Sun Qiang, Zhou Min,"));
		search(query, "qian");
		waitFor(() -> list(query).getCount() == 10 && names(query).startsWith("Qian 1,"));
		// After the person is opened and left, the list must still hold the keyword's 11 rows
		// instead of reloading the saved condition.
		list(query).performItemClick(list(query), 0, 0);
		waitFor(() -> "Qian 1".equals(text(query, R.id.name)));
		query.onBackPressed();
		waitFor(() -> list(query) != null && list(query).getCount() == 11);

		search(query, "qian");
		search(query, "zh"); // before the first one's page came
		// Settling lets both replies arrive; only the "zh" rows may remain.
		settle();
		waitFor(() -> "Zhang San, Zhao Li, Zhou Min, Zheng Yan".equals(names(query)));
	}

	/** The home button opens the drawer; the options dialog, rebuilt by the system, closes. */
	@Test
	public void homeOpensTheDrawerAndARebuiltOptionsDialogCloses() {
		EmpQueryActivity query = open();
		DrawerLayout drawer = (DrawerLayout) query.findViewById(R.id.drawer_layout);
		shadowOf(query).clickMenuItem(android.R.id.home);
		// One second of main looper time lets the drawer's opening run, and computeScroll applies
		// its final position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll();
		assertTrue(drawer.isDrawerVisible(GravityCompat.START));

		// A second activity is built straight from its class with no intent, so its options dialog
		// can be recreated on its own.
		ActivityController<EmpQueryActivity> controller = Robolectric.buildActivity(EmpQueryActivity.class).setup();
		options(controller.get());
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	/** Quick query: a number with decimals takes a number keyboard; OK before the fields came (here refused) keeps the form. */
	@Test
	public void quickQueryDecimalNumberAndOkWithoutFields() {
		// Giving this item a decimal width makes the number field at id 2 take a decimal keyboard,
		// as asserted below.
		server.data().personnel.item("A0150").decimalwidth = 1d;
		EmpQueryActivity query = open();
		shadowOf(query).clickMenuItem(R.id.quick_query);
		waitFor(() -> content(query).findViewById(301) != null);
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				((EditText) content(query).findViewById(2)).getInputType());

		query.onBackPressed();
		// An unknown quick field makes the form's fields request fail, and pressing OK must then
		// leave the form in place.
		server.data().personnel.quickFields.add("NOSUCH");
		shadowOf(query).clickMenuItem(R.id.quick_query);
		waitFor(() -> content(query).findViewById(R.id.okbtn) != null);
		settle();
		content(query).findViewById(R.id.okbtn).performClick();
		assertTrue(query.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof QuickQueryFragment);
	}

	/** The code tree picker: search by name, expand units (children one level deeper, under them), pick several. */
	@Test
	public void codeTreeSearchExpandAndPickSeveral() {
		EmpQueryActivity query = open();
		shadowOf(query).clickMenuItem(R.id.quick_query);
		waitFor(() -> content(query).findViewById(101) != null);
		View form = content(query);
		((ViewGroup) form.findViewById(101).getParent()).getChildAt(2).performClick();
		waitFor(() -> content(query).findViewById(R.id.treeview) != null);
		ListView tree = (ListView) content(query).findViewById(R.id.treeview);
		waitFor(() -> "Head Office, Branch Office".equals(titles(tree)));

		((EditText) content(query).findViewById(R.id.search_value_edittxt)).setText("sal");
		content(query).findViewById(R.id.search_btn).performClick();
		waitFor(() -> "Sales".equals(titles(tree)));
		((EditText) content(query).findViewById(R.id.search_value_edittxt)).setText("");
		content(query).findViewById(R.id.search_btn).performClick();
		waitFor(() -> "Head Office, Branch Office".equals(titles(tree)));

		tree.performItemClick(tree, 0, 0);
		waitFor(() -> "Head Office, Human Resources, Finance, Branch Office".equals(titles(tree)));
		tree.performItemClick(tree, 3, 3);
		waitFor(() -> "Head Office, Human Resources, Finance, Branch Office, Sales, Engineering".equals(titles(tree)));
		// Roots are at level 1, so Branch Office's child Sales sits one level deeper at level 2.
		assertEquals(1, ((Node) tree.getItemAtPosition(3)).getLevel());
		assertEquals(2, ((Node) tree.getItemAtPosition(4)).getLevel());
		check(tree, 2);
		check(tree, 4);
		content(query).findViewById(R.id.ok_btn).performClick();
		waitFor(() -> content(query).findViewById(101) != null);
		// Picked codes are joined with a backquote into the hidden field 101, and their names with
		// a newline into field 1.
		assertEquals("0102`0201", ((EditText) content(query).findViewById(101)).getText().toString());
		assertEquals("Finance\nSales", ((EditText) content(query).findViewById(1)).getText().toString());

		content(query).findViewById(R.id.okbtn).performClick();
		waitFor(() -> "Wang Fang, Zhao Li, Sun Qiang, Zhou Min".equals(names(query)));
	}

	/** Rows tapped before the first reply; each reply's children go under their own row. */
	@Test
	public void codeTreeChildrenGoUnderTheirRowWhateverWasTappedSince() {
		ListView tree = codeTree(open());
		// Row 1 is tapped before Head Office's children arrive, so it is still Branch Office; each
		// reply must insert under its own row despite the shift.
		tree.performItemClick(tree, 0, 0);
		tree.performItemClick(tree, 1, 1);
		waitFor(() -> "Head Office, Human Resources, Finance, Branch Office, Sales, Engineering".equals(titles(tree)));
	}

	/** The picker the system recreates (no handler) closes on OK and on cancel. */
	@Test
	public void codeTreeRecreatedBySystemClosesOnOkAndCancel() {
		MainMenuActivity menu = signIn();
		openMenu(menu, "Employee query");
		ActivityController<EmpQueryActivity> controller = Robolectric.buildActivity(EmpQueryActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		// The picker is opened again for each button, and the activity is recreated before the
		// click, so both OK and cancel are tried on a rebuilt picker.
		for (int button : new int[] { R.id.ok_btn, R.id.cancel_btn }) {
			codeTree(controller.get());
			EmpQueryActivity query = controller.recreate().get();
			waitFor(() -> content(query).findViewById(R.id.treeview) != null);
			content(query).findViewById(button).performClick();
			waitFor(() -> content(query).findViewById(101) != null);
		}
	}

	/** Opens quick query's code tree picker for the unit field and waits for its roots. */
	private static ListView codeTree(EmpQueryActivity query) {
		shadowOf(query).clickMenuItem(R.id.quick_query);
		waitFor(() -> content(query).findViewById(101) != null);
		((ViewGroup) content(query).findViewById(101).getParent()).getChildAt(2).performClick();
		waitFor(() -> content(query).findViewById(R.id.treeview) != null);
		ListView tree = (ListView) content(query).findViewById(R.id.treeview);
		waitFor(() -> "Head Office, Branch Office".equals(titles(tree)));
		return tree;
	}

	private static String titles(ListView tree) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			// Titles are joined with ", ", and an empty adapter gives "".
			titles.append(i == 0 ? "" : ", ").append(((Node) tree.getAdapter().getItem(i)).getTitle());
		}
		return titles.toString();
	}

	/** Ticks the check box of a visible tree row. */
	private static void check(ListView tree, int position) {
		// getChildAt is relative to the first visible position, so the wait lasts until that row
		// has a laid-out view.
		waitFor(() -> tree.getChildCount() > position - tree.getFirstVisiblePosition());
		CheckBox box = (CheckBox) tree.getChildAt(position - tree.getFirstVisiblePosition()).findViewById(R.id.selectbox);
		box.performClick();
		assertTrue(((Node) tree.getItemAtPosition(position)).isSelect());
	}
}
