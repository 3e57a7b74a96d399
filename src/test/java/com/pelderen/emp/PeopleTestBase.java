package com.pelderen.emp;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelderen.AppTestBase;
import com.pelderen.MainMenuActivity;
import com.pelderen.R;

import java.util.Map;

import static org.junit.Assert.fail;

/** Helpers of the personnel tests: menu entries, texts, list rows. */
public abstract class PeopleTestBase extends AppTestBase {

	/** Taps the main-menu grid entry with this title. */
	protected static void openMenu(MainMenuActivity menu, String title) {
		GridView[] grid = new GridView[1];
		waitFor(() -> (grid[0] = (GridView) menu.findViewById(R.id.menu_gridView)) != null
				&& grid[0].getAdapter() != null);
		ListAdapter adapter = grid[0].getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (title.equals(((Map<?, ?>) adapter.getItem(i)).get("title"))) {
				grid[0].performItemClick(grid[0], i, i);
				return;
			}
		}
		fail("no menu entry " + title);
	}

	/** Whether the main menu shows an entry with this title. */
	protected static boolean hasMenu(MainMenuActivity menu, String title) {
		GridView[] grid = new GridView[1];
		waitFor(() -> (grid[0] = (GridView) menu.findViewById(R.id.menu_gridView)) != null
				&& grid[0].getAdapter() != null);
		for (int i = 0; i < grid[0].getAdapter().getCount(); i++) {
			if (title.equals(((Map<?, ?>) grid[0].getAdapter().getItem(i)).get("title"))) {
				return true;
			}
		}
		return false;
	}

	/** Waits until the activity shows a view with this id, and returns it. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T await(Activity activity, int id) {
		waitFor(() -> activity.findViewById(id) != null);
		return (T) activity.findViewById(id);
	}

	protected static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	protected static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}

	/** The value of a key in each row of a list, joined by ", ". */
	protected static String rows(AbsListView list, String key) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.append(i == 0 ? "" : ", ").append(((Map<?, ?>) list.getAdapter().getItem(i)).get(key));
		}
		return names.toString();
	}
}
