/*
 * Shared helpers for the personnel tests. They find views, read texts, add people to the test
 * server's data, and flatten list rows into one string for assertions.
 */
package com.pelderen.emp;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pelderen.AppTestBase;
import com.pelderen.MainMenuActivity;

import java.util.Map;

import standin.Person;

/** Helpers of the personnel tests: menu entries, texts, list rows. */
public abstract class PeopleTestBase extends AppTestBase {

	/** Taps the main-menu grid entry with this title. */
	protected static void openMenu(MainMenuActivity menu, String title) {
		clickGrid(menuGrid(menu), title);
	}

	/** Waits until the activity shows a view with this id, and returns it. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T await(Activity activity, int id) {
		// The wait is needed because pages and fragments add their views after replies arrive. The
		// cast to T is unchecked, so a wrong view type fails only where the caller uses it.
		waitFor(() -> activity.findViewById(id) != null);
		return (T) activity.findViewById(id);
	}

	protected static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Returns null instead of throwing when the view is absent, so it can sit inside waitFor
		// conditions before the view exists.
		return view == null ? null : ((TextView) view).getText().toString();
	}

	protected static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		// isShown is true only when the view and all its ancestors are visible and attached, not
		// just the view itself.
		return view != null && view.isShown();
	}

	/** Adds people named "<name> 1".."<name> n" at a post, with a0100s from first+1 on. */
	protected void addPeople(String name, int n, int first, String post, String leader) {
		for (int i = 1; i <= n; i++) {
			Person person = new Person();
			person.nbase = "Usr";
			// The a0100 is first+i padded to eight digits; for example, first 200 and i 1 give
			// 00000201.
			person.a0100 = String.format("%08d", first + i);
			person.name = name + " " + i;
			// unit and department are the first two and first four characters of post, so post
			// needs at least four characters; post 010202 gives unit 01 and department 0102.
			person.unit = post.substring(0, 2);
			person.department = post.substring(0, 4);
			person.post = post;
			person.leader = leader;
			server.data().people.add(person);
		}
	}

	/** The value of a key in each row of a list, joined by ", ". */
	protected static String rows(AbsListView list, String key) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each adapter item must be a Map; a missing key appends the word null. With no
			// adapter the loop never runs and the result is empty.
			names.append(i == 0 ? "" : ", ").append(((Map<?, ?>) list.getAdapter().getItem(i)).get(key));
		}
		return names.toString();
	}
}
