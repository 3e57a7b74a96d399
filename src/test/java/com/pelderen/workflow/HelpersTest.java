/*
 * Drives the form screen's helper screens from the app's own menus and checks what they show and
 * what they change on the server. Each test signs in, opens a form through openTask or orgForm,
 * then presses a menu item and follows the activity or dialog it starts. Tests that leave a helper
 * hand its result back through returnResult, because the framework does not deliver it on its own.
 * Replies are timed with the latch from holdRequests, which the tests count down only after the
 * screen or dialog is gone. Server state is read back through server.data() to check merges and
 * transfers.
 */
package com.pelderen.workflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelderen.MainMenuActivity;
import com.pelderen.R;
import com.pelderen.util.selectusers.SelectUsersActivity;
import com.pelderen.util.tree.Node;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The form screen's helpers: approval path, person picker, merge or transfer, formula inputs. */
public class HelpersTest extends WorkflowTestBase {

	@Test
	public void approvalPathShowsTheApplicantAndEachApprover() {
		ApprovalFormActivity form = openTask(2, "Usr00000003");
		shadowOf(form).clickMenuItem(R.id.form_approval_process);
		ApprovalProcessActivity path = follow(form, ApprovalProcessActivity.class);
		// The wait watches the whole decor view, because the rows arrive after the screen is
		// shown. The assertion then reads only the fragment container, so the toolbar's title is
		// left out of the joined string.
		waitFor(() -> texts(path.getWindow().getDecorView()).contains("Applicant:  Wang Fang"));
		assertEquals("Overtime on a working day - Wang Fang|Applicant:  Wang Fang|Applicant|Wang Fang|2026-12-12 18:30"
				+ "|Submitted  Month-end closing|Approver|Zhang San|Waiting  ", texts(path.findViewById(R.id.fragment_container)));
	}

	@Test
	public void approvalPathLeftBeforeItsReply() {
		ApprovalFormActivity form = openTask(2, "Usr00000003");
		shadowOf(form).clickMenuItem(R.id.form_approval_process);
		// Requests are held from here on, so the screen below is paused, stopped and destroyed
		// before any reply reaches it.
		CountDownLatch gate = holdRequests();
		// The activity is built by hand from the intent the form started, so the test controls its
		// whole lifecycle.
		Robolectric.buildActivity(ApprovalProcessActivity.class, shadowOf(form).getNextStartedActivity()).setup()
				.pause().stop().destroy();
		gate.countDown();
		// Nothing is asserted: the test passes if the late reply runs without throwing.
		settle(); // the reply finds the screen gone
	}

	@Test
	public void pickOnePersonByOrganisationAndSearchForTheForm() {
		ApprovalFormActivity form = openTask(4, "Usr00000007");
		shadowOf(form).clickMenuItem(R.id.form_select_users);
		SelectUsersActivity picker = follow(form, SelectUsersActivity.class);
		ListView users = (ListView) picker.findViewById(R.id.userslistview);
		waitFor(() -> users.getAdapter().getCount() == 8);
		ListView tree = (ListView) picker.findViewById(R.id.treeview);
		// There are two root units. Clicking position 1 loads that unit's people into the user
		// list, which replaces the eight people shown at first.
		waitFor(() -> tree.getAdapter().getCount() == 2);
		tree.performItemClick(tree, 1, 1);
		waitFor(() -> "Sun Qiang|Zhou Min|Wu Lei|Zheng Yan".equals(rows(users, "name")));
		((EditText) picker.findViewById(R.id.search_value_edittxt)).setText("zhou");
		picker.findViewById(R.id.search_btn).performClick();
		waitFor(() -> "Zhou Min".equals(rows(users, "name")));
		click(users, 0);
		// The picked person is returned to the form, which then reloads its page for that person's
		// object.
		returnResult(picker, form);
		waitForPage(form, "Usr00000006");
		assertEquals("Zhou Min", rows((ListView) form.findViewById(R.id.flowObjListView), "name"));
	}

	@Test
	public void pickSeveralPersonsForTheForm() {
		server.data().user("zhangsan").status = "0";
		// This status is changed before sign-in, so the form opened below first asks for a
		// condition.
		ExpandableListView templates = FormTest.applicationTab(workflow(signIn()));
		templates.performItemClick(null, 2, 0);
		ApprovalFormActivity form = follow((Activity) templates.getContext(), ApprovalFormActivity.class);
		waitForPage(form, "Usr00000003"); // the form has loaded before the user answers
		dialog("Condition selection").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitForPage(form, "Usr00000003");
		shadowOf(form).clickMenuItem(R.id.form_select_users);
		SelectUsersActivity picker = follow(form, SelectUsersActivity.class);
		ListView users = (ListView) picker.findViewById(R.id.userslistview);
		waitFor(() -> users.getAdapter().getCount() == 8);
		// Each row's view is made fresh and its tick box is clicked, so adapter positions 1 and 4
		// are ticked without scrolling.
		users.getAdapter().getView(1, null, users).findViewById(R.id.selectbox).performClick();
		users.getAdapter().getView(4, null, users).findViewById(R.id.selectbox).performClick();
		picker.findViewById(R.id.ok_btn).performClick();
		returnResult(picker, form);
		// what was typed on the page shown is saved before the objects reload
		assertEquals("javascript:SaveTempletData('0','202','0','1','Usr00000003','1','0','0')", shadowOf(webView(form)).getLastLoadedUrl());
		ListView objects = (ListView) form.findViewById(R.id.flowObjListView);
		waitFor(() -> "Wang Fang|Zhao Li|Li Si|Sun Qiang".equals(rows(objects, "name")));
	}

	/** A ticked row's view rebound to an unticked row keeps the tick; a new search empties the list at once. */
	@Test
	public void multiPickerKeepsTicksWhenRowsAreReboundAndLetsOldRowsGoOnANewSearch() {
		signIn();
		SelectUsersActivity picker = picker("2", "1");
		ListView users = (ListView) picker.findViewById(R.id.userslistview);
		waitFor(() -> users.getAdapter().getCount() == 8);
		// Row 1 is ticked through a new view. That same view is then rebound to row 2, as a
		// recycled row would be, and row 1's map must still hold the string "true".
		View row = users.getAdapter().getView(1, null, users);
		row.findViewById(R.id.selectbox).performClick();
		users.getAdapter().getView(2, row, users);
		assertEquals("true", ((Map<?, ?>) users.getAdapter().getItem(1)).get("isChecked"));
		((EditText) picker.findViewById(R.id.search_value_edittxt)).setText("nobody");
		picker.findViewById(R.id.search_btn).performClick();
		// The count is read straight after the click, with no wait, so the old rows must already
		// be gone before the search reply arrives.
		assertEquals(0, users.getCount()); // the list lets the old rows go at once
		waitFor(() -> picker.findViewById(R.id.error_users).isShown());
	}

	/** A search sent before the unit's people arrive shows only its own rows. */
	@Test
	public void aSearchSentWhileAUnitLoadsShowsOnlyItsOwnRows() {
		signIn();
		SelectUsersActivity picker = picker("1", "1");
		ListView users = (ListView) picker.findViewById(R.id.userslistview);
		ListView tree = (ListView) picker.findViewById(R.id.treeview);
		waitFor(() -> users.getAdapter().getCount() == 8 && tree.getAdapter().getCount() == 2);
		// No wait sits between the unit click and the search, so both requests are in flight
		// together. settle lets both replies land, and only the search's single row may remain.
		tree.performItemClick(tree, 1, 1);
		((EditText) picker.findViewById(R.id.search_value_edittxt)).setText("zhou");
		picker.findViewById(R.id.search_btn).performClick();
		settle();
		assertEquals("Zhou Min", rows(users, "name"));
	}

	/** In the one-choice operator tree a tick stays on its node while rows are rebound and move; a later tick replaces it. */
	@Test
	public void oneChoiceTreeKeepsItsTickWhileRowsMoveAndALaterTickReplacesIt() {
		signIn();
		SelectUsersActivity picker = picker("1", "2");
		ListView tree = (ListView) picker.findViewById(R.id.treeview);
		// Both the adapter count and the child count are waited on, because the clicks below go to
		// child views that must already be laid out.
		waitFor(() -> tree.getAdapter().getCount() == 2 && tree.getChildCount() == 2);
		tree.getChildAt(1).findViewById(R.id.selectbox).performClick();
		tree.performItemClick(tree, 0, 0); // the row above opens
		// Opening root 0 puts its two children between the roots: 2 rows become 4. The node ticked
		// at row 1 therefore moves to row 3, which the next line checks.
		waitFor(() -> tree.getAdapter().getCount() == 4 && tree.getChildCount() == 4);
		assertTrue(((Node) tree.getAdapter().getItem(3)).isSelect());
		// Child view 1 now shows a child of root 0, not the ticked node. Ticking it must clear the
		// tick at row 3, because only one node may be ticked.
		tree.getChildAt(1).findViewById(R.id.selectbox).performClick(); // a row in the old tick's view
		waitFor(() -> !((CheckBox) tree.getChildAt(3).findViewById(R.id.selectbox)).isChecked());
		tree.performItemClick(tree, 0, 0); // and closes
		waitFor(() -> tree.getAdapter().getCount() == 2 && tree.getChildCount() == 2);
		tree.getChildAt(0).findViewById(R.id.selectbox).performClick();
		picker.findViewById(R.id.ok_btn).performClick();
		waitFor(picker::isFinishing);
		// Only root 0 is ticked at OK, so the result carries a single id, "01".
		assertEquals("01", shadowOf(picker).getResultIntent().getStringExtra("itemids"));
	}

	/** The picker as the form starts it, for one ("1") or several ("2") persons, from a list ("1") or the operator tree ("2"). */
	static SelectUsersActivity picker(String selectFlag, String userShow) {
		return Robolectric.buildActivity(SelectUsersActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SelectUsersActivity.class).putExtras(SelectUsersActivity.newInstance("Pick", selectFlag, userShow, "0", "UM", "1")))
				.setup().get();
	}

	@Test
	public void mergeTwoDepartmentsRefusingAnEffectiveDateBeforeTheirStart() {
		ApprovalFormActivity form = orgForm(4, "0101");
		shadowOf(form).clickMenuItem(R.id.form_merge_or_transfer);
		// Spinner position 1 picks the unit that 0101 merges into. The checks below show it is
		// 0102.
		AlertDialog merge = dialog("Organization merge");
		((Spinner) merge.findViewById(R.id.mergedCode_spinner)).setSelection(1);
		((EditText) merge.findViewById(R.id.name_editText)).setText("Corporate Services");
		((EditText) merge.findViewById(R.id.validDate_editText)).setText("2012-06-30");
		merge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work so the toast is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Effective date must not be before 2012-07-01", ShadowToast.getTextOfLatestToast());
		// A refused date leaves the dialog open, so the date can be corrected and sent again from
		// the same dialog.
		assertTrue(merge.isShowing());
		((EditText) merge.findViewById(R.id.validDate_editText)).setText("2026-12-01");
		merge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView objects = (ListView) form.findViewById(R.id.flowObjListView);
		waitFor(() -> "Corporate Services".equals(rows(objects, "name")));
		// After the merge, unit 0101 is gone, its person now belongs to 0102, and its child unit
		// 010101 now hangs under 0102.
		assertNull(server.data().unit("0101"));
		assertEquals("0102", server.data().person("Usr", "00000002").department);
		assertEquals("0102", server.data().unit("010101").parentid);
	}

	@Test
	public void aMergeTheServerFailsIsToldAfterTheDialogHasClosed() {
		ApprovalFormActivity form = orgForm(4, "0101");
		shadowOf(form).clickMenuItem(R.id.form_merge_or_transfer);
		AlertDialog merge = dialog("Organization merge");
		((EditText) merge.findViewById(R.id.name_editText)).setText("Corporate Services");
		// The server is stopped and requests are held, so the failure reply comes only after the
		// dialog has closed. The error must therefore be shown as a toast on the form.
		server.stop();
		CountDownLatch gate = holdRequests();
		merge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog closes before the reply
		gate.countDown();
		waitFor(() -> form.getString(R.string.serverError).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aMergeDialogOpenWhenTheFormIsRebuiltCloses() {
		// The form is rebuilt in a controller of its own, so it can be recreated as a rotation
		// would.
		ActivityController<ApprovalFormActivity> shown = Robolectric.buildActivity(ApprovalFormActivity.class,
				orgForm(4, "0101").getIntent()).setup();
		waitForPage(shown.get(), "0101");
		shadowOf(shown.get()).clickMenuItem(R.id.form_merge_or_transfer);
		dialog("Organization merge");
		ApprovalFormActivity form = shown.recreate().get(); // a rotation
		settle();
		// After recreation, no merge dialog fragment may be restored among the form's fragments.
		for (Fragment fragment : form.getSupportFragmentManager().getFragments()) {
			assertFalse(fragment instanceof MergeOrTransferDialogFragment);
		}
	}

	@Test
	public void aTransferUnderItselfShowsTheServersMessageAfterTheDialogHasClosed() {
		AlertDialog transfer = openTransferTree();
		AlertDialog tree = dialog("Organization");
		ListView nodes = (ListView) tree.findViewById(R.id.treeview);
		// Root 1 opens to its departments: 2 rows become 4. Row 3 is Engineering itself, which is
		// also the unit being transferred.
		nodes.performItemClick(nodes, 1, 1); // Branch Office opens to its departments
		waitFor(() -> nodes.getAdapter().getCount() == 4);
		nodes.getAdapter().getView(3, null, nodes).findViewById(R.id.selectbox).performClick();
		// Confirming the tree writes the ticked unit's name into the transfer dialog's name field.
		// The wait below relies on that.
		tree.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Engineering".equals(((EditText) transfer.findViewById(R.id.name_editText)).getText().toString()));
		CountDownLatch gate = holdRequests();
		transfer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog closes before the reply
		gate.countDown();
		// The server's refusal comes back as a dialog titled "Message", and Engineering's parent
		// stays "02".
		assertEquals("Engineering cannot move under itself.", String.valueOf(shadowOf(dialog("Message")).getMessage()));
		assertEquals("02", server.data().unit("0202").parentid);
	}

	@Test
	public void transferADepartmentUnderAnotherUnitPickedInTheTree() {
		AlertDialog transfer = openTransferTree();
		AlertDialog tree = dialog("Organization");
		ListView nodes = (ListView) tree.findViewById(R.id.treeview);
		// Root 0 is ticked without opening it, so the target is that root unit.
		nodes.getAdapter().getView(0, null, nodes).findViewById(R.id.selectbox).performClick();
		tree.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Head Office".equals(((EditText) transfer.findViewById(R.id.name_editText)).getText().toString()));
		transfer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "01".equals(server.data().unit("0202").parentid));
		// The transfer moves the department's person along with it, so the person's unit also
		// becomes "01".
		assertEquals("01", server.data().person("Usr", "00000007").unit);
		waitFor(() -> "succeeded".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void formulaInputsRecalculateTheForm() {
		MainMenuActivity menu = signIn();
		clickGrid(menuGrid(menu), "Overtime form");
		shadowOf(Looper.getMainLooper()).idle();
		// The first grid click opens a submenu dialog. Its grid holds the forms of that menu
		// entry.
		clickGrid((GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.main_menu_submenu_gridView),
				"Overtime on a working day");
		ApprovalFormActivity form = follow(menu, ApprovalFormActivity.class);
		waitForPage(form, "Usr00000001");
		shadowOf(form).clickMenuItem(R.id.form_calculate);
		CalculateActivity calculate = follow(form, CalculateActivity.class);
		// The calculate screen gives its inputs the ids 0, 1, … in order. The first one accepts
		// decimal numbers.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, ((EditText) calculate.findViewById(0)).getInputType());
		((EditText) calculate.findViewById(0)).setText("8");
		((EditText) calculate.findViewById(1)).setText("25");
		calculate.findViewById(R.id.okbtn).performClick();
		returnResult(calculate, form);
		// The typed values come back to the page as one script call, each value paired with its
		// label: "Hours:8,Hourly rate:25".
		assertEquals("javascript:calculate('102','0','1','Hours:8,Hourly rate:25')", shadowOf(webView(form)).getLastLoadedUrl());
	}

	/** Opens an operator's organisation form (the second category's at this position) and waits for its page. */
	ApprovalFormActivity orgForm(int position, String objid) {
		// This status change before sign-in makes the second category of templates appear, with
		// two forms under it.
		server.data().user("zhangsan").status = "0";
		ExpandableListView templates = FormTest.applicationTab(workflow(signIn()));
		// Group 1 is expanded, and its children are waited on, before the click. performItemClick
		// counts the expandable list's flat rows, groups included.
		templates.expandGroup(1);
		waitFor(() -> templates.getExpandableListAdapter().getChildrenCount(1) == 2);
		templates.performItemClick(null, position, 0);
		ApprovalFormActivity form = follow((Activity) templates.getContext(), ApprovalFormActivity.class);
		waitForPage(form, objid);
		return form;
	}

	/** Opens the to-do task at this list position and waits for the object's page. */
	ApprovalFormActivity openTask(int position, String objid) {
		BusinessCollaborationMainActivity bc = workflow(signIn());
		ListView list = (ListView) bc.findViewById(R.id.mytasklistview);
		// The to-do list's adapter holds five rows once the tasks have arrived. Position 2 then
		// picks a fixed task.
		waitFor(() -> list.getAdapter().getCount() == 5);
		click(list, position);
		ApprovalFormActivity form = follow(bc, ApprovalFormActivity.class);
		waitForPage(form, objid);
		return form;
	}

	/** Opens Engineering's transfer form, its transfer dialog and, from its name field, the organisation tree with its two roots; returns the transfer dialog. */
	AlertDialog openTransferTree() {
		shadowOf(orgForm(5, "0202")).clickMenuItem(R.id.form_merge_or_transfer);
		AlertDialog transfer = dialog("Organization transfer");
		transfer.findViewById(R.id.name_editText).performClick();
		// Clicking the name field opens a second dialog titled "Organization". It is ready once
		// its tree shows the two root units.
		waitFor(() -> ((ListView) dialog("Organization").findViewById(R.id.treeview)).getAdapter().getCount() == 2);
		return transfer;
	}

	/** Hands the finished activity's result back to the form that started it. */
	static void returnResult(Activity finished, Activity form) {
		waitFor(finished::isFinishing);
		// The helper must have finished with RESULT_OK. Its result intent is then delivered to the
		// form against the intent the form started for a result.
		assertEquals(Activity.RESULT_OK, shadowOf(finished).getResultCode());
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(finished).getResultIntent());
	}

	/** The texts of the TextViews under a view, in order, joined by "|". */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// A Button or EditText is also a TextView, so labels and typed text are included.
		if (view instanceof TextView) {
			sb.append("|").append(((TextView) view).getText());
		}
		// Children are visited depth first in layout order, each behind its own separator.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append("|").append(texts(((ViewGroup) view).getChildAt(i)));
		}
		// Runs of "|" from empty texts and nesting are collapsed, and one leading or trailing "|"
		// is cut. A group with TextViews "A", "" and "B" builds "||A||||B", which comes out as
		// "A|B".
		return sb.toString().replaceAll("\\|+", "|").replaceAll("^\\||\\|$", "");
	}
}
