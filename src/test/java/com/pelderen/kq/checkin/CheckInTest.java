/*
 * Exercises the attendance check-in screens. The tests cover saving a check-in at a common point,
 * listing one's own and subordinates' records by month or by period, paging, the map and detail
 * dialogs, and the rules on common points, remarks and phone binding. Locations come from the
 * shadow location manager, whose GPS provider is enabled before each test, and addresses come from
 * the Places shadow of Geocoder, which each test fills as needed. Screens are reached through the
 * main menu and the attendance submenu dialog. Record dates in the server data are rewritten per
 * test to put records inside or outside the current month or a chosen period.
 */
package com.pelderen.kq.checkin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.pelderen.AppTestBase;
import com.pelderen.MainMenuActivity;
import com.pelderen.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.KqData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers Places, so every Geocoder in these tests answers from its list instead of a real
 * lookup.
 */
@Config(shadows = CheckInTest.Places.class)
public class CheckInTest extends AppTestBase {

	/** The platform's Geocoder as the tests set it: these addresses near any place. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * The list is static and shared by all tests, which is why gpsOn clears it before each
		 * one.
		 */
		static final List<Address> ADDRESSES = new ArrayList<Address>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// Ignores the coordinates and returns at most max entries from the start of the list,
			// as a new list. For example, three addresses and max 2 return the first two.
			return new ArrayList<Address>(ADDRESSES.subList(0, Math.min(max, ADDRESSES.size())));
		}
	}

	private ShadowLocationManager gps;

	@Before
	public void gpsOn() {
		Places.ADDRESSES.clear();
		// The permission and the enabled GPS provider let the check-in screen register for GPS
		// updates, which openCheckIn waits for.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** Main menu > Attendance > entry, tapped as a user would. */
	public static <T extends Activity> T openAttendance(MainMenuActivity main, String entry, Class<T> expected) {
		clickGrid(menuGrid(main), "Attendance");
		// The Attendance entry opens a dialog with its own grid, and the entry is clicked in the
		// most recently shown dialog.
		clickGrid((GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.main_menu_submenu_gridView), entry);
		return follow(main, expected);
	}

	/** Opens the check-in screen, which then waits for a fix. */
	private CheckInSaveActivity openCheckIn(MainMenuActivity main) {
		CheckInSaveActivity screen = openAttendance(main, "Check in", CheckInSaveActivity.class);
		// A simulated location reaches only the listeners already registered, so a location sent
		// before the screen registers would be lost.
		waitFor(() -> !gps.getLocationUpdateListeners().isEmpty());
		return screen;
	}

	private void fix(double longitude, double latitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(longitude);
		fix.setLatitude(latitude);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation hands the location to the listeners registered with the shadow location
		// manager.
		gps.simulateLocation(fix);
	}

	private CheckInSaveActivity locate(MainMenuActivity main, double longitude, double latitude) {
		CheckInSaveActivity screen = openCheckIn(main);
		fix(longitude, latitude);
		return screen;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void checkInAtACommonPoint() {
		for (KqData.Record record : server.data().kq.records) {
			record.date = "2020.01.15"; // out of this month: the new row is the only one listed
		}
		CheckInSaveActivity screen = openCheckIn(signIn());
		shadowOf(screen).clickMenuItem(R.id.svae_check_in);
		// Saving before any location is known shows only a toast.
		assertEquals("Locating...", ShadowToast.getTextOfLatestToast());

		// These coordinates resolve to the common point named Head Office, so its name becomes the
		// shown location.
		fix(116.4043, 39.9152);
		waitFor(() -> text(screen, R.id.mylocation).length() > 0);
		assertEquals("Head Office", text(screen, R.id.mylocation));
		((EditText) screen.findViewById(R.id.checkInDesc)).setText("Early start");
		shadowOf(screen).clickMenuItem(R.id.svae_check_in);
		// the server asks to bind this phone first
		AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the bind dialog binds this phone on the server; the phones map is checked for
		// this at the end.
		bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		LocusListActivity records = follow(screen, LocusListActivity.class);
		assertEquals("Check-in saved", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) records.findViewById(R.id.locusListView);
		waitFor(() -> list.getCount() > 0);
		@SuppressWarnings("unchecked")
		Map<String, String> first = (Map<String, String>) list.getItemAtPosition(0);
		assertEquals("Head Office", first.get("addr"));
		assertEquals("Early start", first.get("desc"));
		// iscommon "1" marks a check-in made at a common point.
		assertEquals("1", first.get("iscommon"));
		assertTrue(server.data().kq.phones.get("Usr00000001").bound);
	}

	@Test
	public void myRecordsOfThisMonthOrAPeriodOnTheMapAndInDetail() {
		List<KqData.Record> records = server.data().kq.records;
		// Records 0 and 1 are dated today, while 2 and 3 move to two earlier months. The month
		// view then lists two records and the first period lists one.
		records.get(0).date = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date());
		records.get(1).date = records.get(0).date;
		records.get(2).date = "2020.01.15";
		records.get(3).date = "2020.02.03";
		LocusListActivity screen = openAttendance(signIn(), "My check-ins", LocusListActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.locusListView);
		// isExistData false means no further page is expected; both conditions are awaited so the
		// assertions run after loading ends.
		waitFor(() -> list.getCount() == 2 && !screen.isExistData());
		// Own records hide the name column; the subordinates' list shows it.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.name).getVisibility());

		pickPeriod(screen, "2020-01-01", "2020-01-31");
		waitFor(() -> list.getCount() == 1 && "2020.01.15".equals(row(list, 0).get("date")));

		list.performItemClick(list.getChildAt(0), 0, 0);
		LocusLocationActivity map = follow(screen, LocusLocationActivity.class);
		MapView mapView = (MapView) map.findViewById(R.id.bmapsView);
		// A tap 10 pixels above the centre of the map is expected to hit the record's marker and
		// open its detail dialog.
		tapAt(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f - 10);
		assertEquals("Head Office", detail(map).get(R.id.mylocation));

		// The long-click listener is called directly with the first child, to open the detail
		// dialog on the list screen itself.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals("2020.01.15 09:02:40", detail(screen).get(R.id.checkInDate));
	}

	private static void pickPeriod(LocusListActivity screen, String start, String end) {
		shadowOf(screen).clickMenuItem(R.id.searchSelfLocus_menu);
		// The period dialog is a DialogFragment tagged "dialog", and its fields are reached
		// through the root view of its OK button.
		waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		View period = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog()
				.findViewById(R.id.setDateOk).getRootView();
		((EditText) period.findViewById(R.id.startDate)).setText(start);
		((EditText) period.findViewById(R.id.endDate)).setText(end);
		period.findViewById(R.id.setDateOk).performClick();
	}

	@Test
	public void aPeriodPickedWhileAnotherLoadsListsOnlyItsOwnRecords() {
		server.data().kq.records.get(2).date = "2020.01.15";
		server.data().kq.records.get(3).date = "2020.02.03";
		LocusListActivity screen = openAttendance(signIn(), "My check-ins", LocusListActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.locusListView);
		waitFor(() -> !screen.isExistData());
		// holdRequests returns a latch, and replies wait until it is counted down. Both periods
		// are therefore picked before the first period's reply arrives.
		CountDownLatch held = holdRequests();
		pickPeriod(screen, "2020-01-01", "2020-01-31");
		shadowOf(Looper.getMainLooper()).idle(); // the dialog closes
		pickPeriod(screen, "2020-02-01", "2020-02-29");
		// Once both replies come in, only the later period's record may be listed, so a late reply
		// for the earlier period must not add rows.
		held.countDown();
		settle();
		assertEquals(1, list.getCount());
		assertEquals("2020.02.03", row(list, 0).get("date"));
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> row(ListView list, int position) {
		return (Map<String, String>) list.getItemAtPosition(position);
	}

	private static void tapAt(View view, float x, float y) {
		// A down and an up event at the same point make a tap; x and y are taken in the view's own
		// coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The texts of the detail dialog the screen shows, by view id. */
	private static Map<Integer, String> detail(FragmentActivity screen) {
		waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		Map<Integer, String> texts = new HashMap<Integer, String>();
		// Reads the place, date and remark of the dialog; each id must exist there as a TextView.
		for (int id : new int[] { R.id.mylocation, R.id.checkInDate, R.id.checkInDesc }) {
			texts.put(id, ((TextView) dialog.findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static Address place(String name, double longitude, double latitude) {
		Address address = new Address(Locale.US);
		address.setFeatureName(name);
		// The address line is the feature name plus " Street 1", so the offered names can show
		// either form.
		address.setAddressLine(0, name + " Street 1");
		address.setLongitude(longitude);
		address.setLatitude(latitude);
		return address;
	}

	@Test
	public void aCommonPointNeedsTheFixInItsRadiusOrEnoughPlacesNearItElseANote() {
		MainMenuActivity main = signIn();
		// 300 m from Head Office: three places of the Geocoder lie within its 200 m
		Places.ADDRESSES.add(place("Dongdan", 116.4045, 39.9155));
		Places.ADDRESSES.add(place("Nanchizi", 116.4035, 39.9148));
		Places.ADDRESSES.add(place("Nanheyan", 116.404, 39.916));
		// The location lies east of Head Office, but with three Geocoder places inside the point's
		// radius it still counts as Head Office.
		CheckInSaveActivity near = locate(main, 116.4075, 39.915);
		waitFor(() -> text(near, R.id.mylocation).length() > 0);
		assertEquals("Head Office", text(near, R.id.mylocation));

		// with only two, the fix's address and the places near it are offered, and a note is needed
		Places.ADDRESSES.remove(2);
		// The same location with one place fewer is no longer taken as the common point, so a
		// spinner of names is offered instead.
		CheckInSaveActivity away = locate(main, 116.4075, 39.915);
		Spinner offered = (Spinner) away.findViewById(R.id.mylocation_spinner);
		waitFor(() -> offered.getVisibility() == View.VISIBLE);
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < offered.getCount(); i++) {
			names.add(offered.getItemAtPosition(i));
		}
		// The expected order is the one the screen builds: the address line, the feature names,
		// the address line again, then two further entries.
		assertEquals(Arrays.asList("Dongdan Street 1", "Dongdan", "Nanchizi", "Dongdan Street 1",
				"Wangfujing meeting centre", "Jianguomen client office"), names);
		assertEquals("Not a usual check-in place, a remark is required",
				((EditText) away.findViewById(R.id.checkInDesc)).getHint().toString());
		// Saving without a remark is refused with a toast.
		shadowOf(away).clickMenuItem(R.id.svae_check_in);
		assertEquals("Please enter a remark", ShadowToast.getTextOfLatestToast());
		((EditText) away.findViewById(R.id.checkInDesc)).setText(new String(new char[100]).replace('\0', 'x'));
		shadowOf(away).clickMenuItem(R.id.svae_check_in);
		assertEquals("The text is too long", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(away).getNextStartedActivity());
	}

	@Test
	public void awayFromEveryCommonPointAFixTheGeocoderKnowsNoAddressForIsNamedByItsCoordinates() {
		// These coordinates are far from every common point and ADDRESSES is empty, so the name
		// falls back to "longitude,latitude".
		CheckInSaveActivity away = locate(signIn(), 116.5, 39.95);
		Spinner offered = (Spinner) away.findViewById(R.id.mylocation_spinner);
		waitFor(() -> offered.getVisibility() == View.VISIBLE);
		assertEquals("116.5,39.95", offered.getSelectedItem());
	}

	@Test
	public void leftWhileLocatingTheScreenStopsItsClockAndTheFix() throws InterruptedException {
		signIn();
		ActivityController<CheckInSaveActivity> shown = Robolectric.buildActivity(CheckInSaveActivity.class).setup();
		waitFor(() -> !gps.getLocationUpdateListeners().isEmpty());
		// Leaving the screen while it waits for a location must stop the clock that updates the
		// date text and remove the location listener.
		shown.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		String time = text(shown.get(), R.id.checkInDate);
		// Over two seconds of real time pass; any clock update in that time would make the two
		// texts differ.
		Thread.sleep(2100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(time, text(shown.get(), R.id.checkInDate));
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void aPhoneBoundBeforeIsRequired() {
		KqData.Phone phone = new KqData.Phone();
		phone.unique = "the-other-phone";
		phone.bound = true;
		// A phone already bound under another unique id for this user makes the save fail with the
		// toast below.
		server.data().kq.phones.put("Usr00000001", phone);
		CheckInSaveActivity screen = locate(signIn(), 116.404, 39.915);
		waitFor(() -> text(screen, R.id.mylocation).length() > 0);
		shadowOf(screen).clickMenuItem(R.id.svae_check_in);
		assertEquals("This is not the phone bound last time", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordsComePageByPageUntilAnEmptyPage() {
		List<KqData.Record> records = server.data().kq.records;
		String today = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date());
		for (int i = 0; i < 9; i++) { // the first record 10 times: 13 of the user's
			// add(0, records.get(0)) inserts the same object at the head, so nine inserts leave
			// ten references to one record. Dating the first 13 entries then covers those ten plus
			// three other records.
			records.add(0, records.get(0));
		}
		for (int i = 0; i < 13; i++) {
			records.get(i).date = today;
		}
		LocusListActivity screen = openAttendance(signIn(), "My check-ins", LocusListActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.locusListView);
		// A page holds ten rows. Selecting the last row loads the next page with the remaining
		// three, and the page after that comes back empty.
		waitFor(() -> list.getCount() == 10);
		list.setSelection(9);
		waitFor(() -> list.getCount() == 13);
		list.setSelection(12);
		waitFor(() -> !screen.isExistData());
		assertEquals(13, list.getCount());
	}

	@Test
	public void subordinatesRecordsThenThoseOfOnePersonFoundInTheSearch() {
		List<KqData.Record> records = server.data().kq.records;
		for (int i = 4; i < 8; i++) {
			records.get(i).date = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date());
		}
		signIn();
		// The a0100 extra "myEmpLocus" opens the subordinates' records rather than the user's own.
		ActivityController<LocusListActivity> shown = Robolectric.buildActivity(LocusListActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), LocusListActivity.class).putExtra("a0100", "myEmpLocus")).setup();
		waitFor(() -> ((ListView) shown.get().findViewById(R.id.locusListView)).getCount() == 3);
		LocusListActivity all = shown.recreate().get(); // turned: still the staff's records
		ListView list = (ListView) all.findViewById(R.id.locusListView);
		waitFor(() -> list.getCount() == 3);
		assertEquals("My staff's check-in records", all.getSupportActionBar().getTitle());
		// Names are shown here because the rows belong to several people.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.name).getVisibility());

		shadowOf(all).clickMenuItem(R.id.searchPerson_menu);
		SearchPersonListActivity search = follow(all, SearchPersonListActivity.class);
		ListView people = (ListView) search.findViewById(R.id.kqPersonListView);
		waitFor(() -> !search.isExistData());
		// The search field's hint comes from the server's personnel data.
		assertEquals(server.data().personnel.hint,
				((EditText) search.findViewById(R.id.kqSearchPersonText)).getHint().toString());
		CountDownLatch held = holdRequests(); // everyone's page still loads when Wang is searched
		// The empty search and the named search are both sent before either reply; only the named
		// search's single match may remain.
		search.findViewById(R.id.kqSearchPersonButton).performClick();
		((EditText) search.findViewById(R.id.kqSearchPersonText)).setText("Wang");
		search.findViewById(R.id.kqSearchPersonButton).performClick();
		held.countDown();
		settle();
		assertEquals(1, people.getAdapter().getCount());
		// The clicked view is built from the adapter, so the click does not depend on the list
		// having laid out child views.
		people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
		LocusListActivity hers = follow(search, LocusListActivity.class);
		ListView herList = (ListView) hers.findViewById(R.id.locusListView);
		waitFor(() -> herList.getCount() == 1);
		assertEquals("Wang Fang's check-in records", hers.getSupportActionBar().getTitle());
	}
}
