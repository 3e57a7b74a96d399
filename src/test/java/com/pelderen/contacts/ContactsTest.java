package com.pelderen.contacts;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelderen.MainMenuActivity;
import com.pelderen.R;
import com.pelderen.emp.PeopleTestBase;
import com.pelderen.util.fragment.ContactInfoFragment;
import com.pelderen.view.fragment.AddressBookFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.Person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address book, from the main menu's grid entry or its tab, against the stand-in. */
@Config(qualifiers = "w360dp-h800dp")
public class ContactsTest extends PeopleTestBase {

	/**
	 * These are the mimetypes of the data rows the app inserts; PhoneContacts.data filters stored
	 * rows by these exact strings.
	 */
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private static final String NAME = "vnd.android.cursor.item/name";
	private static final String PHOTO = "vnd.android.cursor.item/photo";

	/**
	 * A new provider is made before each test, so its recorded rows never carry over between
	 * tests.
	 */
	private PhoneContacts phone;
	private MainMenuActivity menu;
	private ListView list;

	@Before
	public void phone() {
		// Registering under ContactsContract.AUTHORITY routes the app's contact inserts and
		// queries to this in-memory provider.
		phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void browsesPagesSearchesAndOpensTheCard() {
		// The four extra people bring the book to 12, more than the 10 rows the first page shows.
		addExtras();
		openFromGrid("zhangsan");
		assertEquals("Name, e.g. Zhang San", ((EditText) menu.findViewById(R.id.search_value_edittxt)).getHint());
		assertEquals(10, list.getCount());
		// Selecting the last loaded row (index 9) makes the list fetch the next page, giving 10 +
		// 2 = 12 rows.
		list.setSelection(9);
		waitFor(() -> list.getCount() == 12);
		assertEquals("12 persons in total", text(menu, R.id.sum_contacts_tv));

		search("nobody");
		waitFor(() -> menu.findViewById(R.id.error_contacts).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getCount());
		// "zh" matches four names, which is the count waited for next.
		search("zh");
		waitFor(() -> list.getCount() == 4);

		View card = openCard(1);
		assertEquals("Zhao Li", text(card, R.id.name));
		assertEquals("Cashier", text(card, R.id.pos_name));
		assertEquals("Head Office / Finance", text(card, R.id.unit_dept_name));
		assertEquals(Arrays.asList("13800000004", "13800000004", "010-62000004", "zhaoli@example.com",
				"zhaoli@example.com", "100000004", "zhaoli_wx"), cardRows(card));

		pressBack(menu); // back to the list, where another contact opens
		assertEquals(View.VISIBLE, menu.findViewById(R.id.contact_fragment).getVisibility());
		assertEquals("Zhou Min", text(openCard(2), R.id.name));
	}

	@Test
	public void cardAndLongPressReachTheSystemAppsAndTheChat() {
		openFromTab("zhangsan");
		// As the asserts show, the long-press menu items are 0 SMS, 1 mail, 2 call and 3 chat; the
		// row at position 2 is Wang Fang.
		longPress(2, 3);
		assertEquals("Chat with Wang Fang (wangfang@example.com)", ShadowToast.getTextOfLatestToast());
		longPress(2, 0);
		assertIntent(Intent.ACTION_SENDTO, "smsto:13800000003");
		longPress(2, 1);
		assertIntent(Intent.ACTION_SENDTO, "mailto:wangfang@example.com");
		longPress(2, 2);
		assertIntent(Intent.ACTION_CALL, "tel:13800000003");

		View card = openCard(0);
		// Once the card opens, the list's container is gone and the group SMS option is no longer
		// offered.
		assertEquals(View.GONE, menu.findViewById(R.id.contact_fragment).getVisibility());
		assertFalse(options().findItem(R.id.sendsms).isVisible());
		ListView rows = (ListView) card.findViewById(R.id.contactlistview);
		String[] expected = {"tel:13800000001", "smsto:13800000001", "tel:010-62000001", null,
				"mailto:zhangsan@example.com"};
		// getNextStartedActivity removes the intent it returns, so each pass sees only what that
		// row's click started; null means the click started nothing.
		for (int i = 0; i < expected.length; i++) {
			rows.performItemClick(rows.getChildAt(i), i, i);
			Intent intent = shadowOf(menu).getNextStartedActivity();
			assertEquals(expected[i], intent == null ? null : intent.getDataString());
		}
	}

	@Test
	public void chatNeedsTheRightAndAToken() {
		// Without chat the card has six rows, one e-mail row fewer than the seven a chat-enabled
		// card shows, and the long-press menu has three items instead of four.
		List<String> noChat = Arrays.asList("13800000001", "13800000001", "010-62000001", "zhangsan@example.com",
				"100000001", "zhangsan_wx");
		openFromTab("lisi");
		assertEquals(3, longPressMenu(0).getListView().getCount());
		assertEquals(noChat, cardRows(openCard(0)));

		// The second case keeps the same user but empties the token, so only the token differs
		// from the first sign-in.
		server.data().user("zhangsan").token = "";
		openFromTab("zhangsan");
		assertEquals(3, longPressMenu(0).getListView().getCount());
		assertEquals(noChat, cardRows(openCard(0)));
	}

	@Test
	public void groupSmsGoesToEveryTickedContact() {
		openFromGrid("zhangsan");
		option(R.id.sendsms);
		// Ticking positions 0, 2 and 4 selects the contacts whose mobiles end in 01, 03 and 05.
		tick(0, 2, 4);
		menu.findViewById(R.id.ok_btn).performClick();
		Intent sms = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The recipients come as one ';'-separated scheme-specific part; they are sorted because
		// their order is not asserted.
		List<String> numbers = new ArrayList<String>(Arrays.asList(sms.getData().getSchemeSpecificPart().split(";")));
		numbers.sort(null);
		assertEquals(Arrays.asList("13800000001", "13800000003", "13800000005"), numbers);
	}

	@Test
	public void savesTickedContactsAndTheCardToThePhone() {
		openFromGrid("zhangsan");
		option(R.id.save_contact);
		tick(0, 1, 2);
		menu.findViewById(R.id.ok_btn).performClick();
		// One photo row is written per saved contact, so three photo rows mark the end of saving
		// all three ticked contacts.
		waitFor(() -> phone.data(PHOTO).size() == 3);
		assertEquals("Save succeeded", ShadowToast.getTextOfLatestToast());
		// Each saved contact gets exactly one raw_contacts insert, so three saves give a count of
		// 3.
		assertEquals(3, phone.tables.stream().filter("raw_contacts"::equals).count());
		String zhang = phone.raw("Zhang San");
		assertTrue(phone.data(PHONE).containsAll(Arrays.asList(zhang + ":13800000001", zhang + ":010-62000001")));
		// The photo row's data1 is null here, which data() renders as the text "null".
		assertTrue(phone.data(PHOTO).contains(zhang + ":null"));

		// Li Si was already saved above; the app looks up his number, PhoneContacts.query finds
		// the stored data1, and the dialog reports the match as "name:number".
		openCard(1);
		option(R.id.save_contact);
		AlertDialog exists = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Li Si:13800000002", shadowOf(exists).getMessage().toString());
		exists.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming saves him again, adding a fourth photo row, and the fourth name row (index 3)
		// belongs to him.
		waitFor(() -> phone.data(PHOTO).size() == 4);
		assertTrue(phone.data(NAME).get(3).endsWith(":Li Si"));
	}

	@Test
	public void forwardsTickedContactsByMailAndTheCardBySms() {
		Person empty = server.data().person("Usr", "00000002");
		// Every field of this person is blanked, so the mail text below lists Li Si with the
		// no-data message.
		empty.mobile = empty.phone = empty.email = empty.qq = empty.wechat = "";
		openFromGrid("zhangsan");
		option(R.id.forward_contact);
		tick(0, 1);
		list.scrollListBy(list.getChildAt(0).getHeight() * 3); // the ticked rows' views are reused below
		menu.findViewById(R.id.ok_btn).performClick();
		// In the forward choice, item 1 sends by mail and item 0 by SMS, as the two intents
		// checked below show.
		chooseForward(1);
		Intent mail = waitForIntent();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Li Si\n  This contact has no phone number or e-mail"));
		assertTrue(text, text.contains("Zhang San\n  Mobile:13800000001\n"));

		search("Wang");
		waitFor(() -> list.getCount() == 1);
		openCard(0);
		option(R.id.forward_contact);
		chooseForward(0);
		Intent sms = waitForIntent();
		// The SMS carries no recipient; the card's text travels only in the sms_body extra.
		assertEquals("smsto:", sms.getDataString());
		assertEquals("Wang Fang\n  Mobile:13800000003\n  Telephone:010-62000003\n  E-mail:wangfang@example.com\n"
				+ "  QQ:100000003\n  WeChat:wangfang_wx\n", sms.getStringExtra("sms_body"));
	}

	@Test
	public void missingDataAndAnUnconfiguredBookAreReported() {
		Person empty = server.data().person("Usr", "00000003");
		// Only mobile and e-mail are blanked, and that is enough for both SMS and chat to refuse
		// with the same toast.
		empty.mobile = empty.email = "";
		openFromTab("zhangsan");
		longPress(2, 0);
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals("This contact has no phone number or e-mail", ShadowToast.getTextOfLatestToast());
		// Resetting toasts ensures the next assert sees the chat's toast and not the one left by
		// the SMS attempt.
		ShadowToast.reset();
		longPress(2, 3);
		assertEquals("This contact has no phone number or e-mail", ShadowToast.getTextOfLatestToast());

		// With no contact fields configured, even an empty search is reported as an unconfigured
		// book.
		server.data().contacts.fields.clear();
		search("");
		waitFor(() -> menu.findViewById(R.id.error_contacts).getVisibility() == View.VISIBLE);
		assertEquals("The contact parameters are not configured", text(menu, R.id.error_contacts_tv));
	}

	@Test
	public void aFailedPageEndsItsLoading() {
		addExtras();
		openFromGrid("zhangsan");
		// Removes one comma-delimited entry from the user's privileges after the first page, so
		// the page the scroll requests is refused with the toast awaited below.
		server.data().user("zhangsan").funcpriv = server.data().user("zhangsan").funcpriv.replace(",0K01,", ",");
		list.setSelection(9);
		waitFor(() -> "You have no right to the address book.".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		// Even though the page failed, the loading row must be hidden rather than left spinning.
		assertEquals(View.GONE, book().getView().findViewById(R.id.Loading_layout).getVisibility());
	}

	@Test
	public void aSearchSentWhileAPageLoadsShowsOnlyItsOwnRows() {
		openFromGrid("zhangsan");
		search("zh");
		search("Wang"); // before the first one's page came
		// Settling lets both replies arrive, and only the second search's single row may remain.
		settle();
		waitFor(() -> "Wang Fang".equals(rows(list, "name")));
	}

	@Test
	public void leavingTheCardBeforeItsReplyIsSafe() {
		openFromTab("zhangsan");
		list.performItemClick(list.getChildAt(1), 1, 1);
		book().getChildFragmentManager().executePendingTransactions(); // the card asks for its data
		pressBack(menu); // and is left before the reply
		settle();
		// Idling the main looper runs whatever the late reply posted after the card was gone; the
		// list must still be shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.contact_fragment).getVisibility());
	}

	@Test
	public void theForwardChoiceRebuiltByTheSystemCloses() {
		signIn("zhangsan", "123456");
		// The activity is built directly so the test holds a controller it can recreate; signIn
		// above has already made the session.
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		menu = controller.get();
		openMenu(menu, "Address book");
		listShown();
		option(R.id.forward_contact);
		// OK is pressed with nothing ticked, and the forward choice still opens as a dialog
		// fragment tagged "dialog".
		menu.findViewById(R.id.ok_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(book().getChildFragmentManager().findFragmentByTag("dialog") != null);
		// After the system rebuilds the activity, that dialog fragment must not come back.
		menu = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(book().getChildFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void theBookRebuiltBeforeItsFirstPageCameShowsItsRows() {
		signIn("zhangsan", "123456");
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		openMenu(controller.get(), "Address book");
		controller.get().getSupportFragmentManager().executePendingTransactions(); // the list asks for its page
		menu = controller.recreate().get(); // before the reply
		settle();
		listShown();
	}

	private void addExtras() {
		for (int i = 9; i <= 12; i++) {
			// Each extra takes its unit and post from this existing person, so it appears in the
			// same place in the book; ids run "000000" + 10 = "00000010" and so on.
			Person extra = server.data().person("Usr", "00000008");
			Person copy = new Person();
			copy.nbase = "Usr";
			copy.a0100 = "000000" + i;
			copy.name = "Extra " + i;
			copy.unit = extra.unit;
			copy.post = extra.post;
			server.data().people.add(copy);
		}
	}

	private void openFromGrid(String user) {
		menu = signIn(user, "123456");
		openMenu(menu, "Address book");
		listShown();
	}

	private void openFromTab(String user) {
		menu = signIn(user, "123456");
		// The book is the second tab (index 1), so at least two tabs must exist before it is
		// selected.
		waitFor(() -> menu.getSupportActionBar().getTabCount() > 1);
		menu.getSupportActionBar().selectTab(menu.getSupportActionBar().getTabAt(1));
		listShown();
	}

	private void listShown() {
		// The list view appears before its rows do, so the wait happens in two stages, and the
		// reference is kept for later helpers.
		waitFor(() -> menu.findViewById(R.id.contactlistview) != null);
		list = (ListView) menu.findViewById(R.id.contactlistview);
		waitFor(() -> list.getCount() > 0);
	}

	private Fragment book() {
		// The book fragment is found by a tag equal to its class name.
		return menu.getSupportFragmentManager().findFragmentByTag(AddressBookFragment.class.getName());
	}

	private void search(String keywords) {
		((EditText) menu.findViewById(R.id.search_value_edittxt)).setText(keywords);
		menu.findViewById(R.id.search_btn).performClick();
	}

	/** Taps a row; returns the card's view once its reply has arrived. */
	private View openCard(int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		// A one-element array lets the lambda hand the found fragment back out.
		Fragment[] card = new Fragment[1];
		// A non-empty name field is the sign that the card's reply has arrived, not merely that
		// the fragment exists.
		waitFor(() -> (card[0] = card()) != null
				&& card[0].getView() != null && text(card[0].getView(), R.id.name).length() > 0);
		return card[0].getView();
	}

	private Fragment card() {
		// Returns the first ContactInfoFragment among the book's child fragments, or null if no
		// card is open.
		return book().getChildFragmentManager().getFragments().stream()
				.filter(f -> f instanceof ContactInfoFragment).findFirst().orElse(null);
	}

	private static List<String> cardRows(View card) {
		ListView rows = (ListView) card.findViewById(R.id.contactlistview);
		List<String> contents = new ArrayList<String>();
		// This reads the adapter's items (maps keyed by "content") rather than views, so rows
		// scrolled off screen are counted too.
		for (int i = 0; i < rows.getCount(); i++) {
			contents.add((String) ((Map<?, ?>) rows.getItemAtPosition(i)).get("content"));
		}
		return contents;
	}

	private AlertDialog longPressMenu(int position) {
		list.getChildAt(position).performLongClick();
		// The long-press dialog only appears once the main looper is idled, and the latest alert
		// dialog is then taken to be it.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void longPress(int position, int item) {
		shadowOf(longPressMenu(position)).clickOnItem(item);
	}

	private void assertIntent(String action, String data) {
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		assertEquals(data, intent.getDataString());
	}

	private MenuBuilder options() {
		// A fresh menu is created and prepared each time, so item visibility reflects the screen's
		// current state rather than an earlier one.
		MenuBuilder options = new MenuBuilder(menu);
		menu.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options);
		menu.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, options);
		return options;
	}

	/** Chooses an item of the options menu the screen offers. */
	private void option(int id) {
		MenuItem item = options().findItem(id);
		// The visibility assert makes an option the screen hides fail the test instead of being
		// selected anyway.
		assertTrue(item.isVisible());
		menu.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tick(int... positions) {
		for (int position : positions) {
			// getChildAt counts from the first visible row, so positions here are screen
			// positions; the box must be visible, which means selection mode is on.
			View box = list.getChildAt(position).findViewById(R.id.selectbox);
			assertEquals(View.VISIBLE, box.getVisibility());
			box.performClick();
		}
	}

	private void chooseForward(int which) {
		// Idling first lets the forward choice dialog appear before an item is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	private Intent waitForIntent() {
		Intent[] next = new Intent[1];
		// Polls until some activity has been started, then returns that intent, which is consumed
		// in the process.
		waitFor(() -> (next[0] = shadowOf(menu).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
