package com.pelderen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import standin.StandInServer;

/**
 * The README's start command (not part of the test suite): starts the stand-in server on
 * localhost, opens LaucherActivity under Robolectric pointed at it, signs in as the data's sample
 * user and prints the screen reached. -Dstandin.port=N picks the server's port (default: a free one).
 */
public class StartApp extends AppTestBase {

	@Override
	public void startServer() throws Exception {
		// Integer.getInteger returns 0 when the property is unset, and the server is then given
		// port 0.
		server = StandInServer.start(Integer.getInteger("standin.port", 0));
		pointAppAt(server, DEVICE);
		System.out.println("Stand-in server on http://127.0.0.1:" + server.port());
	}

	@Test
	public void start() {
		MainMenuActivity menu = signIn();
		// The wait makes the printed screen include the action bar's tabs rather than a half-built
		// menu.
		waitFor(() -> menu.getSupportActionBar().getTabCount() > 0);
		print(menu);
	}

	static void print(Activity activity) {
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(activity.getWindow().getDecorView());
	}

	private static void printTexts(View view) {
		// An invisible view is skipped along with all of its children, so hidden text inside a
		// visible group is never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
