package com.pelderen.statis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelderen.AppTestBase;
import com.pelderen.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class TwoDimStatisTest extends AppTestBase {

	/** Starts the table as its caller would: an Intent with the statistic's extras. */
	static TwoDimStatisActivity open(Activity from, String condid, String infokind, String mOrg) {
		Intent intent = new Intent(from, TwoDimStatisActivity.class);
		intent.putExtra("ID", condid);
		intent.putExtra("NAME", "Staff");
		intent.putExtra("condid", condid);
		intent.putExtra("mBase", "Usr");
		intent.putExtra("mCondID", "");
		intent.putExtra("mOrg", mOrg);
		intent.putExtra("lastResult", "false");
		intent.putExtra("infokind", infokind);
		from.startActivity(intent);
		TwoDimStatisActivity a = follow(from, TwoDimStatisActivity.class);
		waitFor(() -> a.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE);
		return a;
	}

	/** The table's rows, each as its cells' texts. */
	static List<String> rows(Activity a) {
		TableLayout table = (TableLayout) a.findViewById(R.id.tableLayout);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			StringBuilder s = new StringBuilder();
			for (int j = 0; j < row.getChildCount(); j++) {
				s.append(j > 0 ? "|" : "").append(((TextView) row.getChildAt(j)).getText());
			}
			rows.add(s.toString());
		}
		return rows;
	}

	@Test
	public void tableWithTotals() {
		TwoDimStatisActivity a = open(signIn(), "1", "1", "");
		assertEquals("[|Male|Female, Human Resources|2|0, Finance|0|2, Sales|1|1, Engineering|1|1]",
				rows(a).toString());

		shadowOf(a).clickMenuItem(R.id.two_dim_sum);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(a).size() == 6);
		assertEquals("[|Male|Female|Total, Human Resources|2|0|2, Finance|0|2|2, Sales|1|1|2,"
				+ " Engineering|1|1|2, Total|4|4|8]", rows(a).toString());
	}

	@Test
	public void unitStatisticsHaveNoLinksAndNoRangeOption() {
		TwoDimStatisActivity a = open(signIn(), "3", "2", "");
		assertEquals("[|Departments|Posts, Head Office|2|4, Branch Office|2|3]", rows(a).toString());
		TableLayout table = (TableLayout) a.findViewById(R.id.tableLayout);
		assertFalse(((TableRow) table.getChildAt(1)).getChildAt(1).hasOnClickListeners());
		Menu menu = new PopupMenu(a, table).getMenu();
		a.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.statis_range).isVisible());
	}

	@Test
	public void unknownStatisticsShowTheServersMessage() {
		TwoDimStatisActivity a = open(signIn(), "9", "1", "");
		assertEquals("Unknown statistics 9.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(a).size());
	}
}
