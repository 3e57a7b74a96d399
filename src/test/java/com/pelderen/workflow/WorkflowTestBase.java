/*
 * Shared helpers for the workflow tests: finding and clicking list rows, reading row values,
 * waiting for dialogs and form pages, and reaching the form's WebView. The waiting helpers poll
 * through waitFor. They hand values out of the lambda through one-element arrays, because a lambda
 * cannot assign a local. fetch and android let a test talk to the server and the page the way the
 * form's script does.
 */
package com.pelderen.workflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelderen.AppTestBase;
import com.pelderen.MainMenuActivity;
import com.pelderen.R;
import com.pelderen.bos.ApplicationEx;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Workflow screens reached from the main menu, and the form page as its WebView shows it. */
public abstract class WorkflowTestBase extends AppTestBase {

	/** Clicks the row whose map has this value under key. */
	static void clickRow(AdapterView<?> list, String value, String key) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Rows that are not maps, such as a header, are skipped. Only the first row whose
			// value matches is clicked.
			if (item instanceof Map && value.equals(((Map<?, ?>) item).get(key))) {
				// The row's view is made fresh from the adapter, so rows that are not on screen
				// can be clicked as well.
				list.performItemClick(adapter.getView(i, null, list), i, i);
				return;
			}
		}
		// Reaching here means no row matched, and the test fails with the key and value it looked
		// for.
		fail("no row " + key + "=" + value);
	}

	static void click(AdapterView<?> list, int position) {
		list.performItemClick(((ListAdapter) list.getAdapter()).getView(position, null, list), position, position);
	}

	/** The values under key of a list's data rows (the pull header left out). */
	static String rows(ListView list, String key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Map) {
				// A row without the key adds "null". Rows are joined by "|" with no leading
				// separator.
				sb.append(sb.length() > 0 ? "|" : "").append(((Map<?, ?>) item).get(key));
			}
		}
		return sb.toString();
	}

	static BusinessCollaborationMainActivity workflow(MainMenuActivity menu) {
		clickGrid(menuGrid(menu), "Workflow");
		return follow(menu, BusinessCollaborationMainActivity.class);
	}

	/** Waits for the alert dialog with this title. */
	static AlertDialog dialog(String title) {
		AlertDialog[] dialog = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				// When several shown dialogs share the title, the last one in shown order is kept.
				// Dialogs that have closed are ignored.
				if (shown instanceof AlertDialog && shown.isShowing()
						&& title.equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))) {
					dialog[0] = (AlertDialog) shown;
				}
			}
			return dialog[0] != null;
		});
		return dialog[0];
	}

	static WebView webView(Activity form) {
		return (WebView) form.findViewById(R.id.webView);
	}

	/** Waits for the form page of the object (and page) and returns its URL. */
	static String waitForPage(Activity form, String objid) {
		String[] url = new String[1];
		// The objid must be followed by "&". This stops objid "0101" from matching a page for
		// "010101".
		waitFor(() -> (url[0] = shadowOf(webView(form)).getLastLoadedUrl()) != null
				&& url[0].contains("/mob_template/mobile/template.jsp?") && url[0].contains("&objid=" + objid + "&"));
		return url[0];
	}

	/** Fetches a page of the stand-in with the app's session cookie (GET, or POST of a form body). */
	static String fetch(String url, String postBody) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The app's session cookie is sent, so the server treats the request as the signed-in app.
		conn.setRequestProperty("Cookie", "JSESSIONID=" + ApplicationEx.appcookie.getValue());
		if (postBody != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(postBody.getBytes("UTF-8"));
			out.close();
		}
		// For a status of 400 or more the body is read from the error stream. The returned string
		// is then, for example, "404 …".
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reading stops once read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		return conn.getResponseCode() + " " + bytes.toString("UTF-8");
	}

	/** The page's Android interface, called as the page's script would. */
	static WebBrowserFragment.WebAppInterface android(Activity form) {
		// Returns the object the page's script reaches under the name "Android".
		return (WebBrowserFragment.WebAppInterface) shadowOf(webView(form)).getJavascriptInterface("Android");
	}
}
