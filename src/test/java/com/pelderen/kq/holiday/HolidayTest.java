/*
 * Tests the leave screen's three tabs: leave balances, time off in lieu and leave details, each
 * loaded by year with the year picked through a dialog. Before each test the data's two leave
 * years are moved to this year and last year, so the year spinner always offers exactly those two.
 * pickWhileLoading sends several picks while replies are held, to check that an earlier pick's
 * reply does not show over the later one. The last test recreates the screen with the year dialog
 * open and checks the rebuilt tab.
 */
package com.pelderen.kq.holiday;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelderen.AppTestBase;
import com.pelderen.R;
import com.pelderen.kq.checkin.CheckInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.KqData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HolidayTest extends AppTestBase {

	/**
	 * Set before each test; they match the year spinner's two entries, this year first.
	 */
	private String thisYear, lastYear;
	private HolidayMainMenuActivity screen;

	/** The data's leave is on 2026 and 2025: it becomes this year's and last year's. */
	@Before
	public void leaveOnThisYearAndLast() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		Map<String, KqData.LeaveYear> byYear = server.data().kq.leave.get("Usr00000001");
		// remove returns the LeaveYear under each old key, which is then stored under the current
		// or the previous year. The data must hold both old keys, or null values are stored.
		KqData.LeaveYear newest = byYear.remove("2026"), older = byYear.remove("2025");
		byYear.put(thisYear = String.valueOf(year), newest);
		byYear.put(lastYear = String.valueOf(year - 1), older);
	}

	/** Opens the leave screen on the tab; returns the tab's list. */
	@SuppressWarnings("unchecked")
	private <T extends View> T open(int tab, int listId) {
		screen = CheckInTest.openAttendance(signIn(), "Leave", HolidayMainMenuActivity.class);
		// Tab 0 is balances, 1 is time off in lieu and 2 is leave details, as the tests use them.
		screen.getSupportActionBar().getTabAt(tab).select();
		waitFor(() -> screen.findViewById(listId) != null);
		return (T) screen.findViewById(listId);
	}

	/** Picks the year in the tab's year dialog. */
	private void pickYear(String year) {
		shadowOf(screen).clickMenuItem(R.id.searchHolidayByYear_menu);
		waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
		Spinner years = (Spinner) dialog.findViewById(R.id.dataSpinner);
		// The spinner fills asynchronously with this year at position 0 and last year at 1, which
		// the selection below relies on.
		waitFor(() -> years.getCount() == 2);
		years.setSelection(thisYear.equals(year) ? 0 : 1);
		waitFor(() -> year.equals(years.getSelectedItem()));
		// The OK button sends the request for the selected year.
		dialog.findViewById(R.id.setDataOk).performClick();
	}

	/** Picks the years one after another while the first one's request is still unanswered. */
	private void pickWhileLoading(String... years) {
		// Replies stay held until every pick is made; then they are released and settled, so
		// callers assert on the final list.
		CountDownLatch held = holdRequests();
		for (String year : years) {
			pickYear(year);
			shadowOf(Looper.getMainLooper()).idle(); // the dialog closes
		}
		held.countDown();
		settle();
	}

	@SuppressWarnings("unchecked")
	private static String value(Object row, String key) {
		return ((Map<String, String>) row).get(key);
	}

	@Test
	public void leaveBalancesOfThisYearThenOfAnother() {
		ExpandableListView types = open(0, R.id.kqMyHolidayListView);
		waitFor(() -> types.getExpandableListAdapter().getGroupCount() == 3);
		assertEquals("Annual leave", value(types.getExpandableListAdapter().getGroup(0), "holidayType"));
		// The first group is already expanded without a tap.
		assertTrue(types.isGroupExpanded(0));
		assertEquals("6 days", value(types.getExpandableListAdapter().getChild(0, 2), "fieldItemValue"));

		pickYear(lastYear);
		waitFor(() -> types.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("0 days", value(types.getExpandableListAdapter().getChild(0, 2), "fieldItemValue"));
		pickWhileLoading(thisYear, lastYear);
		// Two groups mean the last pick's year, last year, is shown after both replies arrived.
		assertEquals(2, types.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void aYearWithoutBalancesShowsTheEmptyMessage() {
		// With last year's types cleared, that year's reply has no balances.
		server.data().kq.leave.get("Usr00000001").get(lastYear).types.clear();
		ExpandableListView types = open(0, R.id.kqMyHolidayListView);
		waitFor(() -> types.getExpandableListAdapter().getGroupCount() == 3);
		pickYear(lastYear);
		waitFor(() -> screen.findViewById(R.id.kqMyHolidayIsEmpty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, types.getVisibility());
	}

	@Test
	public void timeOffInLieuByYear() {
		ListView list = open(1, R.id.kqMyTransferHolidayListView);
		MyTransferHolidayFragment lieu = (MyTransferHolidayFragment) screen.getSupportFragmentManager()
				.findFragmentByTag("Transferred holidays");
		View loading = screen.findViewById(R.id.myTransferHolidayLoading);
		// all pages read: the year switch then starts anew
		waitFor(() -> list.getCount() == 4 && !lieu.loadable() && loading.getVisibility() == View.GONE);
		assertTrue(value(list.getItemAtPosition(0), "transferInfo").startsWith("Saturday overtime"));
		pickYear(lastYear);
		waitFor(() -> list.getCount() == 2);
		// Only last year's entries are listed once it is picked.
		assertTrue(value(list.getItemAtPosition(0), "date").endsWith("-10-11"));
		waitFor(() -> !lieu.loadable() && loading.getVisibility() == View.GONE);
		pickWhileLoading(thisYear, lastYear);
		assertEquals(2, list.getCount());
	}

	@Test
	public void leaveDetailPageByPageUntilAnEmptyPage() {
		ListView list = open(2, R.id.kqMyTransferHolidayListView);
		// Pages hold ten entries. Selecting the last row loads a short second page, and reaching
		// its end finds no more pages.
		waitFor(() -> list.getCount() == 10);
		assertEquals("Annual leave, 1 day", value(list.getItemAtPosition(0), "holidayDetailInfo"));
		list.setSelection(9);
		waitFor(() -> list.getCount() == 12);
		list.setSelection(11);
		HolidayDetailFragment detail = (HolidayDetailFragment) screen.getSupportFragmentManager()
				.findFragmentByTag("Holiday details");
		View loading = screen.findViewById(R.id.myTransferHolidayLoading);
		waitFor(() -> !detail.loadable() && loading.getVisibility() == View.GONE);
		assertEquals(12, list.getCount());
		pickYear(lastYear);
		waitFor(() -> list.getCount() == 4 && !detail.loadable() && loading.getVisibility() == View.GONE);
		pickWhileLoading(thisYear, lastYear);
		assertEquals(4, list.getCount());
	}

	@Test
	public void afterRotationATabShowsItsOwnRestoredFragmentAlone() {
		signIn();
		ActivityController<HolidayMainMenuActivity> shown = Robolectric.buildActivity(HolidayMainMenuActivity.class).setup();
		shown.get().getSupportActionBar().getTabAt(1).select();
		settle();
		shadowOf(shown.get()).clickMenuItem(R.id.searchHolidayByYear_menu); // the year dialog is open
		settle();
		screen = shown.recreate().get();
		screen.getSupportActionBar().getTabAt(1).select();
		settle();
		assertNull(screen.getSupportFragmentManager().findFragmentByTag("dialog")); // rebuilt, it closed
		// A single child in the container means the restored fragment is not shown beside a newly
		// added one.
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.fragment_container)).getChildCount());
		pickYear(lastYear);
		waitFor(() -> ((ListView) screen.findViewById(R.id.kqMyTransferHolidayListView)).getCount() == 2);
	}
}
