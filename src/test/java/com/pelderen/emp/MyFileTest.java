/*
 * Drives the personnel file screen from the main menu after signing in. The tests check the
 * header, the business-count list, the subset list, the people behind a count, and the contact
 * rows that start calls and messages. Expected names and counts follow from the test server's data
 * plus anything a test adds before signing in. Pages and lists fill in after the screen shows, so
 * values are awaited with waitFor rather than asserted at once.
 */
package com.pelderen.emp;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelderen.MainMenuActivity;
import com.pelderen.R;
import com.pelderen.util.fragment.EmpMainInfoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.Person;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyFileTest extends PeopleTestBase {

	/** The menu entry opens the user's own file with photo, business counts and subsets, without contacts. */
	@Test
	public void myFileShowsHeaderBusinessAndSubsets() {
		MainMenuActivity menu = signIn();
		openMenu(menu, "My file");
		EmpMainInfoClassActivity file = follow(menu, EmpMainInfoClassActivity.class);
		waitFor(() -> "Zhang San".equals(text(file, R.id.name)));
		assertEquals("Employee information", file.getSupportActionBar().getTitle().toString());
		assertEquals("HR Manager", text(file, R.id.pos_name));
		assertEquals("Head Office / Human Resources", text(file, R.id.unit_dept_name));
		ImageView photo = (ImageView) file.findViewById(R.id.imageView1);
		// The photo counts as loaded only once the image view holds a bitmap 64 pixels wide, so
		// the check waits past any earlier drawable.
		waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);

		ViewPager pager = (ViewPager) file.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount()); // no contacts page for the user's own file
		ListView business = await(file, R.id.busineelistview);
		// rows joins each row's content value with ", ", so three business rows with counts 2, 1
		// and 1 give exactly this string.
		waitFor(() -> "2, 1, 1".equals(rows(business, "content"))); // the pages show before the business reply

		// The subset list lives on page 1 of the pager, so it is awaited only after that page is
		// selected.
		pager.setCurrentItem(1);
		ExpandableListView subsets = await(file, R.id.subsetListView);
		waitFor(() -> subsets.getExpandableListAdapter() != null
				&& subsets.getExpandableListAdapter().getGroupCount() == 3);
		// Group 1 is expanded before its children are counted. The child at index 1 is itself a
		// list of title/value maps, compared through its toString.
		subsets.expandGroup(1);
		waitFor(() -> subsets.getExpandableListAdapter().getChildrenCount(1) == 2);
		assertEquals("[{title=School, value=Renmin University}, {title=Degree, value=Master}, "
				+ "{title=From, value=2007-09}, {title=To, value=2010-06}]",
				subsets.getExpandableListAdapter().getChild(1, 1).toString());
	}

	/** A business count opens the people behind it, paged to the end with a total; a person opens their file, with contacts. */
	@Test
	public void businessCountListsItsPeopleAndOpensTheirFile() {
		MainMenuActivity menu = signIn();
		openMenu(menu, "My file");
		EmpMainInfoClassActivity file = follow(menu, EmpMainInfoClassActivity.class);
		ListView business = await(file, R.id.busineelistview);
		waitFor(() -> business.getAdapter() != null && business.getAdapter().getCount() == 3);
		// Clicking row 0 of the business list shows the people behind that count in the same
		// activity, so the total, list and title are read from file again.
		business.performItemClick(business, 0, 0);
		waitFor(() -> "2 persons in total".equals(text(file, R.id.loading_tv)));
		ListView people = await(file, R.id.search_result_listview);
		assertEquals("Li Si, Wang Fang", rows(people, "name"));
		assertEquals("Staff", file.getSupportActionBar().getTitle().toString());

		// Position 1 is the second person in the list. Her file replaces the list in the same
		// activity, and its business list is a new view that must be awaited again.
		people.performItemClick(people, 1, 1);
		waitFor(() -> "Wang Fang".equals(text(file, R.id.name)));
		ListView herBusiness = await(file, R.id.busineelistview);
		waitFor(() -> herBusiness.getAdapter().getCount() == 4);
		assertEquals("leader, staff, staffadd, staffminus", rows(herBusiness, "type"));

		ViewPager pager = (ViewPager) file.findViewById(R.id.viewpager);
		pager.setCurrentItem(1);
		// Another person's file has a contacts page at index 1, unlike the user's own file, which
		// has two pages only.
		ListView contacts = await(file, R.id.contactlistview);
		waitFor(() -> contacts.getAdapter().getCount() > 0);
		assertEquals("13800000003, 13800000003, 010-62000003, wangfang@example.com, 100000003, wangfang_wx",
				rows(contacts, "content"));
		contacts.performItemClick(contacts, 0, 0);
		// getNextStartedActivity takes each started intent off the queue in order, so the second
		// click's intent is read by a second call.
		Intent call = shadowOf(file).getNextStartedActivity();
		assertEquals("tel:13800000003", call.getDataString());
		contacts.performItemClick(contacts, 1, 1);
		assertEquals("smsto:13800000003", shadowOf(file).getNextStartedActivity().getDataString());
	}

	/** The pages show though the business count fails; the file re-created shows one copy. */
	@Test
	public void pagesShowWithoutBusinessAndARecreatedFileHasOneCopy() {
		// The extra person is added before sign-in, so the server already holds it when the file
		// asks for its business counts.
		Person odd = new Person();
		odd.a0100 = "99999999"; // no nbase: the business count fails on it
		server.data().people.add(odd);
		MainMenuActivity menu = signIn();
		openMenu(menu, "My file");
		EmpMainInfoClassActivity file = follow(menu, EmpMainInfoClassActivity.class);
		waitFor(() -> "Zhang San".equals(text(file, R.id.name)));
		// settle lets pending work finish, so the page count is read after the failed business
		// reply and not before it.
		settle();
		ViewPager pager = (ViewPager) file.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());

		// A second activity built from the same intent is recreated, as on a rotation. Its
		// fragment manager must then hold a single EmpMainInfoFragment, not a restored one plus
		// one added anew.
		ActivityController<EmpMainInfoClassActivity> again = Robolectric.buildActivity(EmpMainInfoClassActivity.class, file.getIntent()).setup();
		again.recreate();
		assertEquals(1, again.get().getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof EmpMainInfoFragment).count());
	}

	/** A row of the subset list opens five detail lines and closes them again; a reused row view shows none. */
	@Test
	@Config(qualifiers = "w360dp-h300dp")
	public void subsetRowOpensAndClosesItsLines() {
		// The qualifiers give a screen only 300dp tall, so not every row fits and scrolling reuses
		// row views.
		EmpInfoActivity info = Robolectric.buildActivity(EmpInfoActivity.class).setup().get();
		ListView rows = (ListView) info.findViewById(R.id.subset_listview);
		View row = rows.getChildAt(0);
		ViewGroup lines = (ViewGroup) row.findViewById(R.id.subset_layout);
		// The first click on row 0 fills its subset_layout with five lines, and a second click on
		// the same row empties it.
		rows.performItemClick(row, 0, 0);
		assertEquals(5, lines.getChildCount());
		rows.performItemClick(row, 0, 0);
		assertEquals(0, lines.getChildCount());

		// Every visible row is opened before scrolling, so a reused row view would still carry
		// lines if rows kept them.
		for (int i = 0; i < rows.getChildCount(); i++) {
			rows.performItemClick(rows.getChildAt(i), i, i);
		}
		// Selecting position 6 and idling the looper scrolls until it is the last visible row.
		// Every row then on screen must have an empty subset_layout.
		rows.setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, rows.getLastVisiblePosition());
		for (int i = 0; i < rows.getChildCount(); i++) {
			assertEquals(0, ((ViewGroup) rows.getChildAt(i).findViewById(R.id.subset_layout)).getChildCount());
		}
	}
}
