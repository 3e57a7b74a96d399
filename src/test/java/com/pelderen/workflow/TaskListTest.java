/*
 * Checks the workflow screen's task lists through their adapters and through touches sent to the
 * list itself. Tests reach the screen with workflow(signIn()) and switch lists by selecting action
 * bar tabs. They then refresh by pulling and filter through the search options dialog. Task dates
 * and a user's rights are set in server.data() before sign-in, so the first load already reflects
 * them. In these adapters one row is not a data map, so a count of five shows four topics through
 * rows.
 */
package com.pelderen.workflow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelderen.MainMenuActivity;
import com.pelderen.R;
import com.pelderen.util.ListViewPullRefresh;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDateTime;

import standin.WorkflowData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The to-do, handled and my-applications lists of the workflow screen. */
public class TaskListTest extends WorkflowTestBase {

	@Test
	public void todoTasksShowTopicSenderTimeAndPriorityAndRefreshByPulling() {
		BusinessCollaborationMainActivity bc = workflow(signIn());
		ListView list = (ListView) bc.findViewById(R.id.mytasklistview);
		// Five adapter rows give four topics, because the header row is not a map.
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("Leave application - Li Si|Overtime on a working day - Wang Fang|Business trip application - Zhao Li"
				+ "|Employee transfer - Wu Lei", rows(list, "task_topic"));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Li Si", text(row, R.id.senduser_textView));
		assertEquals("2026-12-14 09:10", text(row, R.id.receive_time_textView));
		assertEquals(R.drawable.ic_action_red, shadowOf(((ImageView) row.findViewById(R.id.flag_imageView))
				.getDrawable()).getCreatedFromResId());

		// Task 5006 is given this receiver so that the refreshed list gains one row: 5 becomes 6.
		server.data().workflow.task("5006").receiver = "00000001";
		pull((ListViewPullRefresh) list);
		// The tap goes to a row still on screen while the refresh is pending, and it must not fail
		// on the emptied list.
		tap(list, 2); // a row still shown before the reply: the cleared list has told its adapter
		pull((ListViewPullRefresh) list); // again before the first refresh's page came: that page is dropped
		waitFor(() -> list.getAdapter().getCount() == 6);
		// settle waits out any late reply, so the count can be checked again to show the dropped
		// page added no rows.
		settle();
		assertEquals(6, list.getAdapter().getCount());
		assertTrue(rows(list, "task_topic").contains("Leave application - Zhou Min"));
	}

	@Test
	public void searchOptionsFilterByRecentDaysOrDateRange() {
		for (WorkflowData.Task task : server.data().workflow.tasks) {
			// Every task gets a January 2020 date taken from the fourth character of its id: task
			// 5003 gets "2020-01-03 08:00". All of them then fall outside a recent-days search.
			task.time = "2020-01-0" + task.task_id.charAt(3) + " 08:00";
		}
		// Only task 5002 is moved to two days ago, so a seven-day search returns just that task.
		server.data().workflow.task("5002").time = LocalDateTime.now().minusDays(2).format(standinTime());
		BusinessCollaborationMainActivity bc = workflow(signIn());
		ListView list = (ListView) bc.findViewById(R.id.mytasklistview);
		waitFor(() -> list.getAdapter().getCount() == 5);

		search(bc, null, null, "7");
		waitFor(() -> "Overtime on a working day - Wang Fang".equals(rows(list, "task_topic")));
		// Only the tasks dated the 3rd and 4th fall inside this range.
		search(bc, "2020-01-03", "2020-01-04", null);
		waitFor(() -> "Employee transfer - Wu Lei|Business trip application - Zhao Li".equals(rows(list, "task_topic")));
	}

	@Test
	public void handledTasksAndMyApplicationsOpenTheirFormsReadOnly() {
		BusinessCollaborationMainActivity bc = workflow(signIn());
		ActionBar bar = bc.getSupportActionBar();
		bar.selectTab(bar.getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		ListView handled = (ListView) bc.findViewById(R.id.mytasklistview);
		// Two adapter rows hold one handled task, because the header is counted.
		waitFor(() -> handled.getAdapter().getCount() == 2);
		assertEquals("Leave application - Zhou Min", rows(handled, "title"));
		assertEquals("Sun Qiang", rows(handled, "curr_user"));
		pull((ListViewPullRefresh) handled);
		tap(handled, 1);
		pull((ListViewPullRefresh) handled); // again before the first refresh's page came
		waitFor(() -> handled.getAdapter().getCount() == 2);
		settle();
		assertEquals(2, handled.getAdapter().getCount());
		click(handled, 1);
		ApprovalFormActivity form = follow(bc, ApprovalFormActivity.class);
		waitForPage(form, "Usr00000006");
		// A PopupMenu's menu is filled through the form's own onCreateOptionsMenu, so item
		// visibility can be read without an action bar.
		Menu menu = new PopupMenu(form, webView(form)).getMenu();
		form.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.form_submit).isVisible());

		bar.selectTab(bar.getTabAt(2));
		shadowOf(Looper.getMainLooper()).idle();
		ListView mine = (ListView) bc.findViewById(R.id.mytasklistview);
		waitFor(() -> "Overtime on a working day - Zhang San".equals(rows(mine, "title")));
		assertEquals("In progress", rows(mine, "task_state"));
		shadowOf(bc).clickMenuItem(R.id.search_task);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog states = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the state list switches the list to finished applications.
		states.getListView().performItemClick(null, 1, 1);
		waitFor(() -> "Business trip application - Zhang San".equals(rows(mine, "title")));
		assertEquals("Finished", rows(mine, "task_state"));
	}

	/** The state list, recreated by the system with its screen, closes on a tap. */
	@Test
	public void myApplicationsStateListRecreatedWithTheScreenClosesOnATap() {
		MainMenuActivity menu = signIn();
		clickGrid(menuGrid(menu), "Workflow");
		// The screen is built in a controller instead of followed, so it can be recreated with the
		// state dialog open.
		ActivityController<BusinessCollaborationMainActivity> controller = Robolectric.buildActivity(
				BusinessCollaborationMainActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		ActionBar bar = controller.get().getSupportActionBar();
		bar.selectTab(bar.getTabAt(2));
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> "Overtime on a working day - Zhang San".equals(rows(
				(ListView) controller.get().findViewById(R.id.mytasklistview), "title")));
		shadowOf(controller.get()).clickMenuItem(R.id.search_task);
		shadowOf(Looper.getMainLooper()).idle();
		BusinessCollaborationMainActivity bc = controller.recreate().get();
		// The dialog fragment tagged "setoptions" is restored with the rebuilt screen. Its dialog
		// is read from that fragment, not from the latest alert dialog.
		waitFor(() -> bc.getSupportFragmentManager().findFragmentByTag("setoptions") != null);
		AlertDialog states = (AlertDialog) ((DialogFragment) bc.getSupportFragmentManager().findFragmentByTag("setoptions")).getDialog();
		states.getListView().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(states.isShowing());
	}

	@Test
	public void eachTabNeedsItsRight() {
		// The commas on both sides are matched, so only that whole entry is removed and the list
		// stays comma separated: "a,0K0I2,b" becomes "a,b".
		server.data().user("zhangsan").funcpriv = server.data().user("zhangsan").funcpriv.replace(",0K0I2,", ",");
		assertEquals(3, workflow(signIn()).getSupportActionBar().getTabCount());
	}

	@Test
	public void theTemplateListKeepsItsRowsWhenItsViewIsMadeAgain() {
		FragmentManager fm = Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager();
		// The fragment is added, detached and attached again. This destroys and recreates its view
		// while the same instance is kept.
		Emp_BusinessApplicationFragment templates = Emp_BusinessApplicationFragment.newInstance(null);
		fm.beginTransaction().add(android.R.id.content, templates).commitNow();
		fm.beginTransaction().detach(templates).commitNow();
		fm.beginTransaction().attach(templates).commitNow();
		// The adapter counts one row beyond the three asserted here.
		assertEquals(3, ((ListView) templates.getView().findViewById(R.id.mytasklistview)).getAdapter().getCount() - 1);
	}

	static java.time.format.DateTimeFormatter standinTime() {
		// Matches the task time format in the data, such as "2026-12-14 09:10".
		return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A pull down from the top of the list, past the header's height. */
	static void pull(ListViewPullRefresh list) {
		long t = SystemClock.uptimeMillis();
		// All three events carry the same time. The finger moves from y 10 to y 400, a drag of 390
		// pixels.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** A tap on the list's child view, as a finger's down and up. */
	static void tap(ListView list, int child) {
		View row = list.getChildAt(child);
		// The touch lands at the row's vertical middle, in the list's own coordinates.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** Sets the search options dialog to recent days or a date range and presses OK. */
	static void search(BusinessCollaborationMainActivity bc, String start, String end, String days) {
		shadowOf(bc).clickMenuItem(R.id.search_task);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A non-null days value fills in recent days. Otherwise the range option is checked and
		// both dates are set, and start and end are read only in that case.
		if (days != null) {
			((EditText) dialog.findViewById(R.id.recentlyDays_editText)).setText(days);
		} else {
			((RadioButton) dialog.findViewById(R.id.statisrange_rbtn)).setChecked(true);
			((EditText) dialog.findViewById(R.id.startDate_editText)).setText(start);
			((EditText) dialog.findViewById(R.id.endDate_editText)).setText(end);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
