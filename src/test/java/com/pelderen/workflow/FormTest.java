/*
 * Checks ApprovalFormActivity, the workflow form with its object list and WebView page. The form
 * is reached from the to-do list, from the template catalogue of the business application tab and
 * from the main menu's attendance entries. Most tests open the form, wait with waitForPage for the
 * page of one object, then drive the page's JavaScript bridge to submit and check the outcome in
 * the server data. A user status of "0" gives the operator view, where templates are grouped in
 * expandable categories; otherwise they form a flat list. holdRequests and its latch let a test
 * act while a server reply is held back.
 */
package com.pelderen.workflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.pelderen.MainMenuActivity;
import com.pelderen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.WorkflowData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The form screen: its objects, its page, submitting; opened from the lists, the catalogue and the kq menu. */
public class FormTest extends WorkflowTestBase {

	@Test
	public void aToDoFormShowsItsObjectAndSubmittingMovesTheTaskToHandled() throws Exception {
		BusinessCollaborationMainActivity bc = workflow(signIn());
		ListView list = (ListView) bc.findViewById(R.id.mytasklistview);
		waitFor(() -> list.getAdapter().getCount() == 5);
		click(list, 1);
		ApprovalFormActivity form = follow(bc, ApprovalFormActivity.class);
		// Usr00000002 is the object the task's page is loaded for; the returned URL is reused to
		// send the save request.
		String url = waitForPage(form, "Usr00000002");
		ListView objects = (ListView) form.findViewById(R.id.flowObjListView);
		assertEquals("Li Si", rows(objects, "name"));
		form.findViewById(R.id.search_btn).performClick(); // the objects reload; a row still shown is tapped meanwhile
		TaskListTest.tap(objects, 0);
		settle();
		// The tap during the reload must neither duplicate nor lose rows.
		assertEquals("Li Si", rows(objects, "name"));

		shadowOf(form).clickMenuItem(R.id.form_submit);
		// Submit only asks the page to save, passing the template, task 5001 and the object among
		// its arguments.
		assertEquals("javascript:SaveTempletData('1001','101','5001','1','Usr00000002','1','2','0')",
				shadowOf(webView(form)).getLastLoadedUrl());
		// Sends the save request the page would send, carrying the reason field.
		fetch(url, "action=save&flag=2&taskid=5001&objid=Usr00000002&reason=Back+home");
		// The page reports back through the bridge; workflowRun must finish the form with
		// RESULT_OK.
		android(form).workflowRun("2");
		waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The result is handed to the list by hand, and the list must reload without the submitted
		// task.
		shadowOf(bc).receiveResult(shadowOf(bc).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertFalse(rows(list, "task_topic").contains("Li Si"));
		assertEquals(WorkflowData.FINISHED, server.data().workflow.instance("1001").state);
		assertEquals("Back home", server.data().workflow.instance("1001").values.get("Usr00000002").get("reason"));
	}

	@Test
	public void anOperatorPicksATemplateFromTheCategoriesAndGetsAnEmptyForm() {
		server.data().user("zhangsan").status = "0";
		ExpandableListView templates = applicationTab(workflow(signIn()));
		assertEquals("Personnel changes", ((Map<?, ?>) templates.getExpandableListAdapter().getGroup(0)).get("categories"));
		// Flat position 1 is the first template of the expanded first category (position 0 is the
		// category itself).
		templates.performItemClick(null, 1, 0);
		ApprovalFormActivity form = follow((Activity) templates.getContext(), ApprovalFormActivity.class);
		// A new application has no task yet, so its URL carries taskid=0.
		assertTrue(waitForPage(form, "Usr00000007").contains("&taskid=0&"));
	}

	@Test
	public void aGroupExpandedBeforeTheFirstGroupsReplyGetsItsOwnTemplates() {
		server.data().user("zhangsan").status = "0";
		BusinessCollaborationMainActivity bc = workflow(signIn());
		ActionBar bar = bc.getSupportActionBar();
		bar.selectTab(bar.getTabAt(3));
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView templates = (ExpandableListView) bc.findViewById(R.id.templet_ListView);
		CountDownLatch gate = holdRequests();
		waitFor(() -> templates.getExpandableListAdapter().getGroupCount() == 2); // the first group's request waits
		// Group 1 is expanded while group 0's templates are still held back.
		templates.expandGroup(1);
		gate.countDown();
		// Each reply must fill the group it was asked for: group 1 gets its two templates and
		// group 0 keeps its own two.
		waitFor(() -> templates.getExpandableListAdapter().getChildrenCount(1) == 2);
		settle();
		assertEquals("Department merge", ((Map<?, ?>) templates.getExpandableListAdapter().getChild(1, 0)).get("name"));
		assertEquals(2, templates.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void aConditionFormAsksToSelectByConditionAndObjectsCanBeDeletedOrLeftOut() throws Exception {
		server.data().user("zhangsan").status = "0";
		ExpandableListView templates = applicationTab(workflow(signIn()));
		// Flat position 2 is the second template of the first category, a form whose objects come
		// from a condition.
		templates.performItemClick(null, 2, 0);
		ApprovalFormActivity form = follow((Activity) templates.getContext(), ApprovalFormActivity.class);
		waitForPage(form, "Usr00000003"); // the form has loaded before the user answers
		// OK in the condition dialog fills the object list from the condition.
		dialog("Condition selection").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView objects = (ListView) form.findViewById(R.id.flowObjListView);
		waitFor(() -> "Sun Qiang|Zhou Min|Wu Lei|Zheng Yan".equals(rows(objects, "name")));
		click(objects, 3); // the selected row lies below the one deleted
		waitForPage(form, "Usr00000008");

		// A long press on row 1 offers deletion, confirmed in the Message dialog.
		objects.getOnItemLongClickListener().onItemLongClick(objects, objects.getChildAt(1), 1, 1);
		dialog("Message").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Sun Qiang|Wu Lei|Zheng Yan".equals(rows(objects, "name")));
		// Unticking the row's select box leaves that object out of the submission without deleting
		// it.
		objects.getAdapter().getView(1, null, objects).findViewById(R.id.selectbox).performClick();
		click(objects, 0);
		waitForPage(form, "Usr00000005");
		shadowOf(form).clickMenuItem(R.id.form_submit);
		android(form).workflowRun("2");
		waitFor(form::isFinishing);
		WorkflowData.Instance submitted = server.data().workflow.instances.get(server.data().workflow.instances.size() - 1);
		// The submitted instance must hold only the objects that were neither deleted nor left
		// out.
		assertEquals(Arrays.asList("Usr00000005", "Usr00000008"), submitted.objects);
	}

	@Test
	public void aConditionFormLeftBeforeItsObjectsArrive() {
		server.data().user("zhangsan").status = "0";
		ExpandableListView templates = applicationTab(workflow(signIn()));
		templates.performItemClick(null, 2, 0);
		CountDownLatch gate = holdRequests();
		// The form is built from the started intent and destroyed while its request is held, so
		// the reply arrives after destroy.
		Robolectric.buildActivity(ApprovalFormActivity.class, shadowOf((Activity) templates.getContext()).getNextStartedActivity())
				.setup().pause().stop().destroy();
		gate.countDown();
		settle(); // the reply finds the form gone and asks nothing
	}

	@Test
	public void selfServiceTemplatesAreAFlatListAndEachPageOfAFormIsATab() {
		BusinessCollaborationMainActivity bc = workflow(signIn());
		ActionBar bar = bc.getSupportActionBar();
		bar.selectTab(bar.getTabAt(3));
		shadowOf(Looper.getMainLooper()).idle();
		ListView templates = (ListView) bc.findViewById(R.id.templet_listView_1);
		waitFor(() -> templates.getAdapter().getCount() == 4);
		clickRow(templates, "Business trip application", "name");
		ApprovalFormActivity form = follow(bc, ApprovalFormActivity.class);
		waitForPage(form, "Usr00000001");
		ActionBar pages = form.getSupportActionBar();
		assertEquals("Expenses", pages.getTabAt(1).getText());
		pages.selectTab(pages.getTabAt(1));
		// Each page of the form is an action bar tab; selecting the second reloads the page with
		// pagenum=2.
		assertTrue(waitForPage(form, "Usr00000001").contains("&pagenum=2&"));
	}

	@Test
	public void attendanceFormsOpenFromTheMenuGrid() {
		MainMenuActivity menu = signIn();
		clickGrid(menuGrid(menu), "Leave form");
		assertTrue(waitForPage(follow(menu, ApprovalFormActivity.class), "Usr00000001").contains("tabid=101&"));

		clickGrid(menuGrid(menu), "Overtime form");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Overtime first offers a submenu dialog of kinds; its grid entry opens the form.
		clickGrid((GridView) choice.findViewById(R.id.main_menu_submenu_gridView), "Overtime on a holiday");
		ApprovalFormActivity form = follow(menu, ApprovalFormActivity.class);
		String url = waitForPage(form, "Usr00000001");
		// The URL must name template 103 for the chosen kind, taskid 0 for a new form, and
		// selfapply=1.
		assertTrue(url, url.contains("tabid=103&taskid=0&") && url.endsWith("&selfapply=1"));
	}

	/** The business application tab of an operator, its first category expanded. */
	static ExpandableListView applicationTab(BusinessCollaborationMainActivity bc) {
		ActionBar bar = bc.getSupportActionBar();
		bar.selectTab(bar.getTabAt(3));
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView templates = (ExpandableListView) bc.findViewById(R.id.templet_ListView);
		// Ready when both categories are listed and the first has its two templates, so flat
		// positions 1 and 2 are its children.
		waitFor(() -> templates.getExpandableListAdapter().getGroupCount() == 2
				&& templates.getExpandableListAdapter().getChildrenCount(0) == 2);
		return templates;
	}
}
