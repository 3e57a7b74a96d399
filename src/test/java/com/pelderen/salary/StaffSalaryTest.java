/*
 * Drives the pay slip screen against the test server. Each test signs in and opens
 * StaffSalaryFragment from the main menu grid or from the team screen. It then checks what the
 * fragment loads into its WebView, the javascript calls it sends for search, pages and download,
 * and the toasts and dialogs it raises. The helpers share the fields menu, web and page, so
 * openMyPaySlip (or its equivalent) must run before search, item or dialog read them. search first
 * feeds the page's year list through the JavaScript bridge, since the tests' year spinner
 * positions depend on that list.
 */
package com.pelderen.salary;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.pelderen.AppTestBase;
import com.pelderen.MainMenuActivity;
import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;
import com.pelderen.myteam.MyTeamActivity;
import com.pelderen.view.fragment.StaffSalaryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import standin.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay slip: the card page in StaffSalaryFragment's WebView and its menus. */
public class StaffSalaryTest extends AppTestBase {

	/**
	 * Tag the fragment is looked up by in the support fragment manager; a null lookup means the
	 * pay slip never opened.
	 */
	private static final String FRAGMENT = "com.pelderen.view.fragment.StaffSalaryFragment";

	/**
	 * Set by openMyPaySlip, or by hand in the rotation test; after a recreate both must be fetched
	 * again, because the old references belong to the destroyed activity.
	 */
	private MainMenuActivity menu;
	private WebView web;
	/** The card page URL the fragment loaded first. */
	private String page;

	@Test
	public void myPaySlipShowsTheCardPageWithTheSessionCookie() {
		openMyPaySlip();
		// The card page is served by the local test server, so the URL carries its port; the query
		// ends with the user's a0100 and the person library Usr.
		assertTrue(page, page.startsWith("http://127.0.0.1:" + server.port() + "/ykcard/employeeselfcard.do?"));
		assertTrue(page, page.endsWith("&a0100=00000001&pre=Usr"));
		// The WebView's cookie for that URL must equal the app's session cookie, so the page
		// request runs in the signed-in session.
		assertEquals("JSESSIONID=" + ApplicationEx.appcookie.getValue(), CookieManager.getInstance().getCookie(page));
	}

	@Test
	public void paySlipNeedsTheUsersOwnA0100() {
		// With an empty a0100 the menu tap must end in the no-self-operation toast and no fragment
		// under the tag.
		server.data().user("zhangsan").a0100 = "";
		menu = signIn();
		tapPaySlip();
		assertEquals(menu.getString(R.string.nonsupported_noself_operation), ShadowToast.getTextOfLatestToast());
		assertNull(menu.getSupportFragmentManager().findFragmentByTag(FRAGMENT));
	}

	@Test
	public void searchPassesTheChosenPeriodToThePage() {
		openMyPaySlip();
		// search() has supplied the year list, so year position 0 is the first listed year.
		View options = search();
		((Spinner) options.findViewById(R.id.statictypeselect)).setSelection(1);
		((Spinner) options.findViewById(R.id.thequarterqselect)).setSelection(0);
		// Statistic type position 1 with quarter position 0 must give type '3' and quarter '1' in
		// the last two slots of doAndroidParam, every other slot empty.
		options.findViewById(R.id.ok).performClick();
		// Waiting for a javascript: URL skips past the page URL that opening left as the last
		// load.
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		String js = shadowOf(web).getLastLoadedUrl();
		assertEquals("javascript:doAndroidParam('3','','','','','','2024','1')", js);
	}

	@Test
	public void wholeYearIsMonth13AndAnEndBeforeTheStartIsRefused() {
		openMyPaySlip();
		View options = search();
		((Spinner) options.findViewById(R.id.theyearselect)).setSelection(1);
		((Spinner) options.findViewById(R.id.themqselect)).setSelection(12);
		// Year position 1 (the second listed year) and month position 12 must send month '13', the
		// whole-year value, with type '1'.
		options.findViewById(R.id.ok).performClick();
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		String js = shadowOf(web).getLastLoadedUrl();
		assertEquals("javascript:doAndroidParam('1','','2023','13','','','','')", js);

		// Second search: custom range (type position 3) whose end date lies before its start date.
		options = search();
		((Spinner) options.findViewById(R.id.statictypeselect)).setSelection(3);
		((EditText) options.findViewById(R.id.thesdateqet)).setText("2024-03-01");
		((EditText) options.findViewById(R.id.theedateqet)).setText("2024-01-31");
		options.findViewById(R.id.ok).performClick();
		waitFor(() -> true);
		// The refusal is a fillDateWrong toast, no new javascript call (the last URL is still the
		// earlier one) and the dialog still showing so the dates can be corrected.
		assertEquals(menu.getString(R.string.fillDateWrong), ShadowToast.getTextOfLatestToast());
		assertEquals(js, shadowOf(web).getLastLoadedUrl());
		assertTrue(dialog().getDialog().isShowing());
	}

	@Test
	public void aRangeFromAnUnpaddedEndOfSeptemberIntoOctoberIsSent() {
		openMyPaySlip();
		View options = search();
		((Spinner) options.findViewById(R.id.statictypeselect)).setSelection(3);
		((EditText) options.findViewById(R.id.thesdateqet)).setText("2024-9-30"); // today's date as the dialog writes it
		((EditText) options.findViewById(R.id.theedateqet)).setText("2024-10-01"); // as the date picker writes it
		// As text the unpadded start sorts after the end ('9' > '1'), yet it is earlier in time.
		// The range must be accepted and sent exactly as typed, with type '2', so the check cannot
		// compare the strings.
		options.findViewById(R.id.ok).performClick();
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		assertEquals("javascript:doAndroidParam('2','','','','2024-9-30','2024-10-01','','')", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theSearchDialogSurvivesRotation() {
		// Signs in first so the session exists; the controller then builds its own
		// MainMenuActivity whose lifecycle this test drives.
		signIn();
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		menu = controller.get();
		tapPaySlip();
		waitFor(() -> menu.findViewById(R.id.webView) != null);
		web = (WebView) menu.findViewById(R.id.webView);
		search();
		// recreate() destroys and rebuilds the activity as a rotation does; the dialog and the pay
		// slip fragment must come back through the fragment manager.
		controller.recreate();
		menu = controller.get();
		waitFor(() -> dialog() != null && dialog().getView() != null && menu.findViewById(R.id.webView) != null);
		web = (WebView) menu.findViewById(R.id.webView);
		assertTrue(dialog().isVisible() && web.isShown());
		dialog().getView().findViewById(R.id.ok).performClick();
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		// The restored dialog's defaults (type '1', first listed year, month '1') must still reach
		// the new WebView.
		assertEquals("javascript:doAndroidParam('1','','2024','1','','','','')", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aMessageFromThePageIsShownOnTheUiThread() throws InterruptedException {
		openMyPaySlip();
		// An exception on another thread does not fail the test by itself, so the handler captures
		// it for the assertion after join.
		Throwable[] failure = new Throwable[1];
		// Calls the JavaScript interface off the main thread, as WebView does for page calls;
		// showToast must not touch views from this thread.
		Thread bridge = new Thread(() -> ((StaffSalaryFragment.WebAppInterface) shadowOf(web)
				.getJavascriptInterface("Android")).showToast("No pay slip this month"));
		bridge.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
		bridge.start();
		bridge.join();
		assertNull(failure[0]);
		// The message appears as an alert dialog, not a toast, despite the method's name.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("No pay slip this month", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void pagesMenuSwitchesBetweenTheCards() {
		openMyPaySlip();
		// Pages becomes visible only once the fragment has its card list, so the wait comes before
		// the click.
		waitFor(() -> item(R.id.pages).isVisible());
		shadowOf(menu).clickMenuItem(R.id.pages);
		// The card list is a PopupWindow whose content is a ListView of maps keyed by dataName.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Social insurance", ((Map<?, ?>) list.getAdapter().getItem(1)).get("dataName"));
		// Choosing row 1 must close the popup and tell the page to switch to that card's tab id,
		// '2' here.
		list.performItemClick(null, 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("javascript:changTabid('2')", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void downloadHandsThePagesPdfToAViewer() {
		openMyPaySlip();
		// Download only asks the page to build the PDF; the page's answer is played by calling the
		// WebView's download listener directly.
		shadowOf(menu).clickMenuItem(R.id.download);
		assertEquals("javascript:excecutePDF()", shadowOf(web).getLastLoadedUrl());
		String pdf = page.replace("employeeselfcard.do", "payslip.pdf"); // where the page's excecutePDF goes
		// The listener must fetch the file itself and start an ACTION_VIEW with the PDF mime type
		// for a non-empty local copy.
		shadowOf(web).getDownloadListener().onDownloadStart(pdf, "", "attachment", "application/pdf", 0);
		Intent[] view = new Intent[1];
		waitFor(() -> (view[0] = shadowOf(menu).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals("application/pdf", view[0].getType());
		assertTrue(new File(view[0].getData().getPath()).length() > 0);
		// A download that does not succeed must end in the download_failed toast.
		shadowOf(web).getDownloadListener().onDownloadStart(pdf.replace("payslip.pdf", "none.pdf"), "", "attachment", "application/pdf", 0);
		waitFor(() -> menu.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withoutRight0K0501ThereIsNoDownloadAndWithout0K0502NoPages() {
		User zhangsan = server.data().user("zhangsan");
		// funcpriv keeps a comma on both sides of each right, so replacing ',code,' with ','
		// removes one right and keeps the neighbours delimited, e.g. ',A,0K0501,B,' becomes
		// ',A,B,'.
		zhangsan.funcpriv = zhangsan.funcpriv.replace(",0K0501,", ",");
		openMyPaySlip();
		waitFor(() -> item(R.id.pages).isVisible());
		// Without 0K0501 the download item is never added to the menu, so findItem returns null,
		// while pages still appears.
		assertNull(item(R.id.download));

		// The same user object is edited again, so the second open has neither right;
		// openMyPaySlip signs in afresh and picks up the change.
		zhangsan.funcpriv = zhangsan.funcpriv.replace(",0K0502,", ",");
		openMyPaySlip();
		settle(); // a card list asked for would have been answered by now
		// The pages item exists but stays hidden, since no card list is asked for.
		assertFalse(item(R.id.pages).isVisible());
	}

	@Test
	public void aTeamMembersPaySlipFromMyTeam() {
		menu = signIn();
		clickGrid(menuGrid(menu), "My team");
		MyTeamActivity team = follow(menu, MyTeamActivity.class);
		ListView list = (ListView) team.findViewById(R.id.myteamlistview);
		// The team list fills asynchronously; tapping the first member brings up the member's
		// menu, including the pay slip entry.
		waitFor(() -> list.getCount() > 0);
		list.performItemClick(list, 0, 0);
		waitFor(() -> team.findViewById(R.id.myteam_staff_salary) != null
				&& team.findViewById(R.id.myteam_staff_salary).isShown());
		shadowOf(team).clickMenuItem(R.id.myteam_staff_salary);
		waitFor(() -> team.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof StaffSalaryFragment
				&& team.findViewById(R.id.webView) != null);
		page = shadowOf((WebView) team.findViewById(R.id.webView)).getLastLoadedUrl();
		// Opened for another person, the URL carries return=0, flag=notself and that member's
		// a0100, not the user's own.
		assertTrue(page, page.contains("&return=0&flag=notself&") && page.endsWith("&a0100=00000002&pre=Usr"));
	}

	/**
	 * Signs in afresh each call, so a second call in one test starts from a new MainMenuActivity
	 * and sees server data changed meanwhile.
	 */
	private void openMyPaySlip() {
		menu = signIn();
		tapPaySlip();
		waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag(FRAGMENT) != null
				&& menu.findViewById(R.id.webView) != null);
		web = (WebView) menu.findViewById(R.id.webView);
		// page keeps the first URL loaded; later javascript: loads change the WebView's last URL
		// but never this field.
		page = shadowOf(web).getLastLoadedUrl();
	}

	private void tapPaySlip() {
		clickGrid(menuGrid(menu), "Pay slip");
		waitFor(() -> true);
	}

	/**
	 * Returns null for an item the menu never added; otherwise the item, which may be hidden.
	 */
	private MenuItem item(int id) {
		return shadowOf(menu).getOptionsMenu().findItem(id);
	}

	/** Opens Search after the page has handed over its years, as it does on load. */
	private View search() {
		((StaffSalaryFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Android"))
				.setPer_year_list_str("2024,2023");
		shadowOf(menu).clickMenuItem(R.id.search);
		// The Search dialog is a DialogFragment tagged "dialog", and its view exists only after
		// the fragment is created, hence waiting for both.
		waitFor(() -> dialog() != null && dialog().getView() != null);
		return dialog().getView();
	}

	private android.support.v4.app.DialogFragment dialog() {
		// Returns null while no fragment has the tag; the cast would throw if a fragment of
		// another kind held it.
		Fragment dialog = menu.getSupportFragmentManager().findFragmentByTag("dialog");
		return (android.support.v4.app.DialogFragment) dialog;
	}
}
