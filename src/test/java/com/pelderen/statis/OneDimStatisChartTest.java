/*
 * Renders OneDimStatisChartFragment's TeeChart inside a TwoDimStatisActivity and checks what it
 * draws and where taps lead. show fills the fragment's arguments, commits it into content_frame
 * and waits for the single series and a laid-out width. It then draws the chart once onto a
 * Recorder, a Canvas that keeps texts and the geometry of filled shapes so tests can find points
 * without reading pixels. tap sends a down/up pair at a recorded point and returns the
 * EmpListFragment that replaces the chart. That fragment's STATIS_SLEGENDID argument is the
 * point's legend id followed by the statistic's condid.
 */
package com.pelderen.statis;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelderen.AppTestBase;
import com.pelderen.R;
import com.pelderen.util.fragment.EmpListFragment;
import com.steema.teechart.TChart;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OneDimStatisChartTest extends AppTestBase {

	/** Keeps what the chart draws: texts, and filled rectangles (bars) and arcs (slices). */
	static class Recorder extends Canvas {
		/**
		 * Only the strings are kept, not their positions; tests look texts up by content.
		 */
		final List<String> texts = new ArrayList<String>();
		final List<RectF> shapes = new ArrayList<RectF>();
		final List<float[]> arcs = new ArrayList<float[]>();
		/**
		 * Circles are kept whatever their paint style, as the line series' points; only the centre
		 * is stored.
		 */
		final List<float[]> dots = new ArrayList<float[]>();

		Recorder(int w, int h) {
			// A real bitmap behind the canvas lets every method not overridden here draw normally
			// at the chart's size.
			super(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawRect(RectF r, Paint paint) {
			// Outlined rectangles are skipped, so shapes holds the filled areas in drawing order;
			// a bar's index depends on how many fills come before it.
			if (paint.getStyle() == Paint.Style.FILL) {
				shapes.add(new RectF(r));
			}
		}

		@Override
		public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
			if (paint.getStyle() == Paint.Style.FILL) {
				// Stored as centre x, centre y, radius, start angle and sweep in degrees, enough
				// to compute a point inside the slice.
				arcs.add(new float[] { oval.centerX(), oval.centerY(), oval.width() / 2, start, sweep });
			}
		}

		@Override
		public void drawCircle(float x, float y, float radius, Paint paint) {
			dots.add(new float[] { x, y });
		}
	}

	TwoDimStatisActivity host;
	TChart chart;

	/** Shows the chart as its caller would: the fragment with its arguments in content_frame. */
	Recorder show(String chartType, String condid, String dim, String mOrg) {
		// Opens the table for statistic 1 so the fragment has a host with content_frame; the table
		// is then replaced.
		host = TwoDimStatisTest.open(signIn(), "1", "1", "");
		Bundle args = new Bundle();
		args.putString("chart_type", chartType);
		args.putString("infokind", "1");
		args.putString("NAME", "Staff");
		args.putString("dim", dim);
		args.putString("condid", condid);
		args.putString("mBase", "Usr");
		args.putString("mCondID", "");
		args.putString("mOrg", mOrg);
		args.putString("lastResult", "false");
		OneDimStatisChartFragment fragment = OneDimStatisChartFragment.newInstance(args);
		// commitNow makes the fragment's view available at once for the lookup below.
		host.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
		chart = (TChart) ((ViewGroup) fragment.getView().findViewById(R.id.linearLayoutTchart)).getChildAt(0);
		// The series arrives with the server reply and drawing needs a laid-out width, so the wait
		// covers both.
		waitFor(() -> chart.getSeriesCount() == 1 && chart.getWidth() > 0);
		Recorder canvas = new Recorder(chart.getWidth(), chart.getHeight());
		chart.draw(canvas);
		return canvas;
	}

	/** Taps the chart at (x, y); returns the drill-down list it opens, or null. */
	EmpListFragment tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one time and position, so the chart sees a tap, not a drag.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		waitFor(() -> true);
		Fragment f = host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return f instanceof EmpListFragment ? (EmpListFragment) f : null;
	}

	/** Job 2: a bar chart of the server's rows, the total in the title; a bar opens its people. */
	@Test
	public void barChartOpensThePeopleOfAPoint() {
		Recorder canvas = show("1", "2", "0", "");
		// The title joins NAME with the total count in brackets.
		assertTrue(canvas.texts.toString(), canvas.texts.contains("Staff(8)"));
		assertTrue(canvas.texts.containsAll(java.util.Arrays.asList("HR Manager", "Engineer")));
		// Index 6 counts every filled rectangle the chart draws before this bar; a change in the
		// chart's own fills moves it.
		RectF engineer = canvas.shapes.get(6);
		EmpListFragment list = tap(engineer.centerX(), engineer.centerY());
		// Legend id of the bar's row, then condid "2" as passed to show.
		assertEquals("020201,2", list.getArguments().getString(EmpListFragment.STATIS_SLEGENDID));
		waitFor(() -> host.findViewById(R.id.search_result_listview) != null);
		ListView people = (ListView) host.findViewById(R.id.search_result_listview);
		waitFor(() -> people.getCount() == 2);
		assertEquals("Wu Lei", ((Map<?, ?>) people.getItemAtPosition(0)).get("name"));
		assertEquals("Zheng Yan", ((Map<?, ?>) people.getItemAtPosition(1)).get("name"));
	}

	@Test
	public void pieLeavesOutEmptyRowsAndKeepsTheirIdsAligned() {
		// Within Branch Office, Human Resources and Finance count 0: the pie has Sales and
		// Engineering only, and the first slice is Sales.
		Recorder canvas = show("3", "1", "1", "02");
		float[] first = canvas.arcs.get(0);
		// The slice's bisector lies at start + sweep/2 degrees; Canvas angles grow clockwise from
		// the positive x axis and screen y grows downward, so cos and sin give the direction
		// directly. With start 0 and sweep 90 the tap falls at 45 degrees, half a radius from the
		// centre.
		double mid = Math.toRadians(first[3] + first[4] / 2);
		EmpListFragment list = tap((float) (first[0] + Math.cos(mid) * first[2] / 2),
				(float) (first[1] + Math.sin(mid) * first[2] / 2));
		// '0201' is Sales' row id: after the empty rows are left out, slice 0 must still map to
		// its own row's id and not to row 0's.
		assertEquals("0201,1", list.getArguments().getString(EmpListFragment.STATIS_SLEGENDID));
	}

	@Test
	public void lineShowsValuesInRowOrder() {
		// In Human Resources: Male 2, Female 0. The line sorts its values; the paint listener puts
		// them back in row order before drawing, so the first point stands higher and is Male.
		Recorder canvas = show("4", "1", "0", "0101");
		float[] male = canvas.dots.get(0);
		assertTrue(male[1] < canvas.dots.get(1)[1]);
		EmpListFragment list = tap(male[0], male[1]);
		// 'M' is Male's legend id, so the tap resolves to the row the dot was drawn for and not to
		// its sorted position.
		assertEquals("M,1", list.getArguments().getString(EmpListFragment.STATIS_SLEGENDID));
	}
}
