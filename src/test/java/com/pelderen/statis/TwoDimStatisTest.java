/*
 * Exercises TwoDimStatisActivity, the cross table of a statistic. open starts it with the extras
 * its callers pass and waits for the loading view to go. rows flattens the TableLayout into
 * "cell|cell" strings, while dialog and cell reach the dialog fragments and cells the tests
 * operate. The tests cover the totals dialog, the range options (unit tree, saved condition,
 * person libraries) and their survival across recreation. They also cover drill-down from a cell
 * to its people and a person's file, unit statistics without links, and an unknown statistic.
 */
package com.pelderen.statis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelderen.AppTestBase;
import com.pelderen.R;
import com.pelderen.util.tree.Node;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class TwoDimStatisTest extends AppTestBase {

	/** Starts the table as its caller would: an Intent with the statistic's extras. */
	static TwoDimStatisActivity open(Activity from, String condid, String infokind, String mOrg) {
		Intent intent = new Intent(from, TwoDimStatisActivity.class);
		// ID and condid both carry the statistic id; infokind picks the kind, 1 for people and 2
		// for units in these tests.
		intent.putExtra("ID", condid);
		intent.putExtra("NAME", "Staff");
		intent.putExtra("condid", condid);
		intent.putExtra("mBase", "");
		intent.putExtra("mCondID", "");
		intent.putExtra("mOrg", mOrg);
		intent.putExtra("lastResult", "false");
		intent.putExtra("infokind", infokind);
		from.startActivity(intent);
		TwoDimStatisActivity a = follow(from, TwoDimStatisActivity.class);
		// Loading hides after the reply is handled even when it is an error, so callers can read
		// rows or toasts straight away.
		waitFor(() -> a.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE);
		return a;
	}

	/** The table's rows, each as its cells' texts. */
	static List<String> rows(Activity a) {
		TableLayout table = (TableLayout) a.findViewById(R.id.tableLayout);
		List<String> rows = new ArrayList<String>();
		// Every child is cast to TableRow; any other kind of child in the table would throw here.
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			StringBuilder s = new StringBuilder();
			for (int j = 0; j < row.getChildCount(); j++) {
				// No separator before the first cell, so the header's empty corner cell yields a
				// leading '|', as in '|Male|Female'.
				s.append(j > 0 ? "|" : "").append(((TextView) row.getChildAt(j)).getText());
			}
			rows.add(s.toString());
		}
		return rows;
	}

	/** The dialog of the dialog fragment shown under this tag, or null. */
	static AlertDialog dialog(TwoDimStatisActivity a, String tag) {
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
		// Null while no fragment has the tag; the cast assumes the fragment's dialog is an
		// AlertDialog.
		return f == null ? null : (AlertDialog) f.getDialog();
	}

	/**
	 * Row 0 is the header and column 0 holds the row labels, so data cells start at (1, 1).
	 */
	static TextView cell(Activity a, int row, int col) {
		TableLayout table = (TableLayout) a.findViewById(R.id.tableLayout);
		return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(col);
	}

	/** Job 1: the table from the server; the totals add a row and a column; the range reloads it. */
	@Test
	public void tableWithTotalsAndRange() {
		TwoDimStatisActivity a = open(signIn(), "1", "1", "");
		assertEquals("[|Male|Female, Human Resources|2|0, Finance|0|2, Sales|1|1, Engineering|1|1]",
				rows(a).toString());

		shadowOf(a).clickMenuItem(R.id.two_dim_sum);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Checking both items of the multi-choice totals dialog adds a Total column and a Total
		// row once OK is pressed.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Six rows: the header, four units and Total.
		waitFor(() -> rows(a).size() == 6);
		assertEquals("[|Male|Female|Total, Human Resources|2|0|2, Finance|0|2|2, Sales|1|1|2,"
				+ " Engineering|1|1|2, Total|4|4|8]", rows(a).toString());

		// Range: Branch Office, saved condition "Female staff".
		shadowOf(a).clickMenuItem(R.id.statis_range);
		// The options dialog is ready once the condition spinner has its five entries; selecting
		// earlier would hit an empty spinner.
		waitFor(() -> dialog(a, "setoptions") != null
				&& ((Spinner) dialog(a, "setoptions").findViewById(R.id.statis_cond_spinner)).getCount() == 5);
		AlertDialog range = dialog(a, "setoptions");
		range.findViewById(R.id.statis_org_editText).performClick();
		waitFor(() -> dialog(a, "dialog") != null);
		AlertDialog codes = dialog(a, "dialog");
		ListView tree = (ListView) codes.findViewById(R.id.treeview);
		// Waits for laid-out children too, because getChildAt needs the row views to exist.
		waitFor(() -> tree.getAdapter().getCount() == 2 && tree.getChildCount() == 2);
		// Ticks the second top-level unit; OK then writes its title into the org field.
		tree.getChildAt(1).findViewById(R.id.selectbox).performClick();
		codes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Branch Office".equals(((TextView) range.findViewById(R.id.statis_org_editText)).getText().toString()));
		((Spinner) range.findViewById(R.id.statis_cond_spinner)).setSelection(3);
		// Idling the main looper delivers the spinner's selection callback before OK reads the
		// chosen condition.
		shadowOf(Looper.getMainLooper()).idle();
		range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only female staff of Branch Office remain, so every Male cell and the first two units
		// fall to zero.
		waitFor(() -> rows(a).toString().equals("[|Male|Female|Total, Human Resources|0|0|0, Finance|0|0|0,"
				+ " Sales|0|1|1, Engineering|0|1|1, Total|0|2|2]"));

		// Opened again, the options start from the range chosen.
		shadowOf(a).clickMenuItem(R.id.statis_range);
		// The dialog must be a new instance, so the check sees options rebuilt from the saved
		// range rather than the old dialog.
		waitFor(() -> dialog(a, "setoptions") != null && dialog(a, "setoptions") != range
				&& ((Spinner) dialog(a, "setoptions").findViewById(R.id.statis_cond_spinner)).getCount() == 5);
		AlertDialog again = dialog(a, "setoptions");
		assertEquals(3, ((Spinner) again.findViewById(R.id.statis_cond_spinner)).getSelectedItemPosition());
		assertEquals("Branch Office", ((TextView) again.findViewById(R.id.statis_org_editText)).getText().toString());
	}

	/** Units tapped before the first reply each get their children; the tree the system recreates closes on OK. */
	@Test
	public void rangeTreeChildrenGoUnderTheirRowAndARecreatedTreeClosesOnOk() {
		// Built from the intent of a table already opened, so the controller owns this activity's
		// lifecycle for recreate().
		ActivityController<TwoDimStatisActivity> controller = Robolectric.buildActivity(TwoDimStatisActivity.class,
				open(signIn(), "1", "1", "").getIntent()).setup();
		waitFor(() -> controller.get().findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE);
		shadowOf(controller.get()).clickMenuItem(R.id.statis_range);
		waitFor(() -> dialog(controller.get(), "setoptions") != null);
		dialog(controller.get(), "setoptions").findViewById(R.id.statis_org_editText).performClick();
		waitFor(() -> dialog(controller.get(), "dialog") != null);
		ListView tree = (ListView) dialog(controller.get(), "dialog").findViewById(R.id.treeview);
		waitFor(() -> tree.getAdapter().getCount() == 2);
		// Both top-level units are tapped before either children reply arrives; each reply must be
		// inserted under the row it was asked for.
		tree.performItemClick(tree, 0, 0);
		tree.performItemClick(tree, 1, 1);
		// Six entries: the first unit at 0 with its children at 1 and 2, the second unit at 3 with
		// its children at 4 and 5.
		waitFor(() -> tree.getAdapter().getCount() == 6);
		assertEquals("Human Resources", ((Node) tree.getAdapter().getItem(1)).getTitle());
		assertEquals("Sales", ((Node) tree.getAdapter().getItem(4)).getTitle());

		// The tree dialog fragment is restored after recreation and must still close when OK is
		// pressed.
		TwoDimStatisActivity a = controller.recreate().get();
		waitFor(() -> dialog(a, "dialog") != null && dialog(a, "dialog").isShowing());
		dialog(a, "dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Passes when no fragment is left under the tag, or when its dialog is no longer showing.
		assertFalse(dialog(a, "dialog") != null && dialog(a, "dialog").isShowing());
	}

	/** OK with nothing changed keeps all person libraries. */
	@Test
	public void rangeLeftAsItIsKeepsAllLibraries() {
		Person retired = new Person();
		retired.nbase = "Ret";
		retired.sex = "Male";
		retired.post = "010101";
		// A person in another library, counted under Human Resources as Male.
		server.data().people.add(retired);
		TwoDimStatisActivity a = open(signIn(), "1", "1", "");
		shadowOf(a).clickMenuItem(R.id.statis_range);
		waitFor(() -> dialog(a, "setoptions") != null
				&& ((Spinner) dialog(a, "setoptions").findViewById(R.id.statis_nbase_spinner)).getCount() > 0
				&& ((Spinner) dialog(a, "setoptions").findViewById(R.id.statis_cond_spinner)).getCount() > 0);
		// OK without touching any field must keep every person library, so Human Resources Male
		// rises from 2 to 3.
		dialog(a, "setoptions").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE);
		assertEquals("[|Male|Female, Human Resources|3|0, Finance|0|2, Sales|1|1, Engineering|1|1]", rows(a).toString());
	}

	/** Job 1: a non-zero cell opens the people behind it (a zero cell is plain text); a person opens their file. */
	@Test
	public void cellOpensItsPeopleAndAPersonTheirFile() {
		TwoDimStatisActivity a = open(signIn(), "1", "1", "");
		// Cell (1, 2) is Human Resources/Female with 0, so it has no click listener.
		assertFalse(cell(a, 1, 2).hasOnClickListeners());
		// Cell (3, 2) is Sales/Female with 1, so its list holds one person.
		cell(a, 3, 2).performClick();
		waitFor(() -> a.findViewById(R.id.search_result_listview) != null);
		ListView list = (ListView) a.findViewById(R.id.search_result_listview);
		waitFor(() -> list.getCount() == 1);
		assertEquals("Zhou Min", ((Map<?, ?>) list.getItemAtPosition(0)).get("name"));
		// Tapping the person opens their record, whose name view must show the same name.
		list.performItemClick(list, 0, 0);
		waitFor(() -> a.findViewById(R.id.name) != null
				&& "Zhou Min".equals(((TextView) a.findViewById(R.id.name)).getText().toString()));
	}

	@Test
	public void unitStatisticsHaveNoLinksAndNoRangeOption() {
		TwoDimStatisActivity a = open(signIn(), "3", "2", "");
		// Statistic 3 with infokind 2 counts units: the columns are Departments and Posts.
		assertEquals("[|Departments|Posts, Head Office|2|4, Branch Office|2|3]", rows(a).toString());
		TableLayout table = (TableLayout) a.findViewById(R.id.tableLayout);
		assertFalse(((TableRow) table.getChildAt(1)).getChildAt(1).hasOnClickListeners());
		// A throwaway PopupMenu supplies a Menu, so the activity's menu rules can be read without
		// an action bar.
		Menu menu = new PopupMenu(a, table).getMenu();
		a.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.statis_range).isVisible());
	}

	@Test
	public void unknownStatisticsShowTheServersMessage() {
		TwoDimStatisActivity a = open(signIn(), "9", "1", "");
		// The server's error text reaches the user as a toast, and no rows are added.
		assertEquals("Unknown statistics 9.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(a).size());
	}
}
