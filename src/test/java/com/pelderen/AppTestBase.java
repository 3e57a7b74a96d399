package com.pelderen;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.pelderen.bos.ApplicationEx;
import com.pelderen.setting.checkVersion.CheckVersionTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in server started in-process on a free port; the app is
 * pointed at it through its own settings (server_add, server_port, the version page address).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	public static final String DEVICE = "robolectric-device-1";

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0);
		pointAppAt(server, DEVICE);
	}

	@After
	public void stopServer() {
		settle(); // no reply of this test is handled in the next one
		server.stop();
	}

	/** Waits until the requests sent so far (they run one after another) are answered and handled. */
	public static void settle() {
		for (int round = 0; round < 3; round++) {
			boolean[] done = new boolean[1];
			AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
			waitFor(() -> done[0]);
		}
	}

	/** Holds the app's requests (they run one after another) until the latch is counted down. */
	public static CountDownLatch holdRequests() {
		CountDownLatch held = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await(10, TimeUnit.SECONDS); // released anyway should a test fail
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		return held;
	}

	/** The app's settings that point it at the stand-in, and this device's id. */
	public static void pointAppAt(StandInServer server, String deviceId) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server_add", "http://127.0.0.1")
				.putString("server_port", String.valueOf(server.port()))
				.putString(CheckVersionTask.CHECK_VERSION_URL, "http://127.0.0.1:" + server.port()
						+ "/templet/default/MobileVersionUpdate.jsp")
				.commit();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, deviceId);
	}

	/** Runs the main looper until the condition holds (background requests finish meanwhile). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}

	/** Waits until the activity starts another one, then creates and shows that one. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(next[0].getComponent());
		if (!expected.getName().equals(next[0].getComponent().getClassName())) {
			fail("started " + next[0].getComponent().getClassName() + ", not " + expected.getName());
		}
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	/** Presses and releases the Back key, as the user does. */
	public static void pressBack(Activity activity) {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(down);
		activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in through the launcher and the login screen; returns the main menu reached. */
	public static MainMenuActivity signIn(String user, String password) {
		LaucherActivity launcher = Robolectric.buildActivity(LaucherActivity.class).setup().get();
		LoginActivity login = follow(launcher, LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return follow(login, MainMenuActivity.class);
	}

	public MainMenuActivity signIn() {
		return signIn("zhangsan", "123456");
	}

	protected static ApplicationEx app() {
		return ApplicationEx.getInstance();
	}

	/** The titles of the entries of a menu grid (the main grid or a submenu dialog's). */
	@SuppressWarnings("unchecked")
	public static List<String> gridTitles(GridView grid) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			titles.add((String) ((Map<String, Object>) grid.getAdapter().getItem(i)).get("title"));
		}
		return titles;
	}

	/** Taps the entry with this title in a menu grid, as a user would. */
	public static void clickGrid(GridView grid, String title) {
		int i = gridTitles(grid).indexOf(title);
		assertTrue("no entry " + title, i >= 0);
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
	}

	/** The main menu's grid (the first tab). */
	public static GridView menuGrid(MainMenuActivity menu) {
		waitFor(() -> menu.findViewById(R.id.menu_gridView) != null
				&& ((GridView) menu.findViewById(R.id.menu_gridView)).getAdapter() != null);
		return (GridView) menu.findViewById(R.id.menu_gridView);
	}
}
