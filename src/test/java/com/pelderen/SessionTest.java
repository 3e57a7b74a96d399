package com.pelderen;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.pelderen.binding.BindingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The session jobs: launch, sign-in, update, device binding, the main screen. */
public class SessionTest extends AppTestBase {

	private static void savedLogin(String user, String password) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("user_name", user).putString("pass_word", password)
				.putBoolean("remenber_password", true).putBoolean("auto_login", true).commit();
	}

	private static LoginActivity loginScreen() {
		return follow(Robolectric.buildActivity(LaucherActivity.class).setup().get(), LoginActivity.class);
	}

	private static String toastAfter(Runnable action) {
		ShadowToast.reset();
		action.run();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void launchWithAutoLoginSignsInSilently() {
		savedLogin("zhangsan", "123456");
		LaucherActivity launcher = Robolectric.buildActivity(LaucherActivity.class).setup().get();
		follow(launcher, MainMenuActivity.class);
		assertEquals("00000001", app().getUserview().getA0100());
	}

	@Test
	public void launchWithUnreachableServerShowsMessageAndLogin() {
		savedLogin("zhangsan", "123456");
		server.stop();
		ShadowToast.reset();
		LaucherActivity launcher = Robolectric.buildActivity(LaucherActivity.class).setup().get();
		follow(launcher, LoginActivity.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.check_version_failed),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInSavesSettingsAndWrongPasswordStays() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server_port", "1").commit();
		LoginActivity login = loginScreen();
		((EditText) login.findViewById(R.id.username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password)).setText("wrong");
		((CheckBox) login.findViewById(R.id.remeberpassword)).setChecked(true);
		((CheckBox) login.findViewById(R.id.autologin)).setChecked(true);
		login.findViewById(R.id.more_opt_btn).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.more_opt).getVisibility());
		((EditText) login.findViewById(R.id.serveradd)).setText("http://127.0.0.1");
		((EditText) login.findViewById(R.id.serverport)).setText(String.valueOf(server.port()));
		String message = toastAfter(() -> login.findViewById(R.id.login).performClick());

		assertTrue(message, message.toLowerCase().contains("password")); // the server's: the typed port was used
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
		assertEquals("zhangsan", prefs.getString("user_name", null));
		assertTrue(prefs.getBoolean("remenber_password", false));
		assertTrue(prefs.getBoolean("auto_login", false));
		assertEquals(String.valueOf(server.port()), prefs.getString("server_port", null));
	}

	@Test
	public void turningRememberPasswordOffForgetsTheSavedPassword() {
		savedLogin("zhangsan", "123456");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("auto_login", false).commit();
		LoginActivity login = loginScreen();
		assertEquals("123456", ((EditText) login.findViewById(R.id.password)).getText().toString());
		((CheckBox) login.findViewById(R.id.remeberpassword)).setChecked(false);
		login.findViewById(R.id.login).performClick();
		follow(login, MainMenuActivity.class);
		assertNull(PreferenceManager.getDefaultSharedPreferences(login).getString("pass_word", null));
	}

	@Test
	public void updateShowsDescriptionAndDownloadsForTheInstaller() {
		server.data().versions.newest.code = 2;
		server.data().versions.newest.desc = "Faster search";
		LoginActivity login = loginScreen();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Faster search", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(new java.io.File(install[0].getData().getPath()).length() > 0);
	}

	@Test
	public void cancellingTheUpdateGoesOnToSignIn() {
		server.data().versions.newest.code = 2;
		savedLogin("zhangsan", "123456");
		LoginActivity login = loginScreen();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		follow(login, MainMenuActivity.class);
	}

	@Test
	public void unboundDeviceAsksForBindingAndWaitsForApproval() {
		pointAppAt(server, "new-phone");
		LoginActivity login = loginScreen();
		((EditText) login.findViewById(R.id.username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		BindingActivity binding = follow(login, BindingActivity.class);
		assertEquals(View.VISIBLE, binding.findViewById(R.id.binding_manual).getVisibility());
		assertEquals(View.VISIBLE, binding.findViewById(R.id.binding_sms).getVisibility());
		binding.findViewById(R.id.binding_manual).performClick();
		follow(binding, LoginActivity.class);

		String wait = RuntimeEnvironment.getApplication().getString(R.string.binding_wait_aouth);
		assertEquals(wait, toastAfter(() -> login.findViewById(R.id.login).performClick()));
		assertTrue(server.approveDevice("zhangsan", "new-phone"));
		login.findViewById(R.id.login).performClick();
		follow(login, MainMenuActivity.class);
	}

	@Test
	public void revokedDeviceIsOfferedSmsVerificationOnly() {
		pointAppAt(server, "old-phone");
		savedLogin("zhangsan", "123456");
		LaucherActivity launcher = Robolectric.buildActivity(LaucherActivity.class).setup().get();
		BindingActivity binding = follow(launcher, BindingActivity.class);
		assertEquals(View.GONE, binding.findViewById(R.id.binding_manual).getVisibility());
		assertEquals(View.VISIBLE, binding.findViewById(R.id.binding_sms).getVisibility());
		((EditText) binding.findViewById(R.id.binding_phone)).setText("13800000000");
		binding.findViewById(R.id.binding_sms).performClick();
		LoginActivity login = follow(binding, LoginActivity.class);
		String wait = RuntimeEnvironment.getApplication().getString(R.string.binding_wait_aouth);
		assertEquals(wait, toastAfter(() -> login.findViewById(R.id.login).performClick()));
	}

	@Test
	public void revokedDeviceWithoutSmsIsRefused() {
		server.data().sms = "0";
		pointAppAt(server, "old-phone");
		savedLogin("zhangsan", "123456");
		String error = RuntimeEnvironment.getApplication().getString(R.string.binding_error);
		LaucherActivity[] launcher = new LaucherActivity[1];
		assertEquals(error, toastAfter(() -> launcher[0] = Robolectric.buildActivity(LaucherActivity.class).setup().get()));
		follow(launcher[0], LoginActivity.class); // not left on the blank start screen
	}

	@Test
	public void mainScreenShowsTabsAndTheGridTheRightsAllow() {
		MainMenuActivity menu = signIn();
		waitFor(() -> menu.getSupportActionBar().getTabCount() == 3);
		GridView grid = menuGrid(menu);
		assertEquals(Arrays.asList("My file", "Employee query", "My team", "Address book", "Pay slip", "Attendance",
				"Workflow", "Change requests", "Leave form", "Overtime form", "Trip form"), gridTitles(grid));

		clickGrid(grid, "Attendance");
		AlertDialog submenu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Check in", "My check-ins", "Leave"),
				gridTitles((GridView) submenu.findViewById(R.id.main_menu_submenu_gridView)));
		submenu.dismiss();

		pressBack(menu); // asks first: Cancel keeps the app
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(menu.isFinishing());
		pressBack(menu);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(menu::isFinishing);
	}

	@Test
	public void mainScreenAndContactsTabSurviveRecreation() {
		signIn();
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		menuGrid(controller.get());
		controller.recreate();
		assertEquals(11, menuGrid(controller.get()).getAdapter().getCount());

		ActionBar bar = controller.get().getSupportActionBar();
		waitFor(() -> bar.getTabCount() == 3);
		bar.selectTab(bar.getTabAt(1));
		waitFor(() -> controller.get().findViewById(R.id.contact_fragment) != null);
		controller.recreate();
		ActionBar bar2 = controller.get().getSupportActionBar();
		waitFor(() -> bar2.getTabCount() == 3);
		bar2.selectTab(bar2.getTabAt(1));
		waitFor(() -> controller.get().findViewById(R.id.contact_fragment) != null);
		bar2.selectTab(bar2.getTabAt(0)); // another tab and back makes the contacts page again
		settle();
		bar2.selectTab(bar2.getTabAt(1));
		waitFor(() -> controller.get().findViewById(R.id.contact_fragment) != null);
	}

	@Test
	public void fewRightsHideEntries() {
		assertEquals(Arrays.asList("My file", "Address book"), gridTitles(menuGrid(signIn("lisi", "123456"))));
	}

	@Test
	public void rightsWithoutAnyTabStillGiveTheBar() {
		server.data().user("lisi").funcpriv = ",0K02,";
		MainMenuActivity menu = signIn("lisi", "123456");
		waitFor(() -> menu.getSupportActionBar().getTabCount() == 1);
		assertTrue(menu.getSupportFragmentManager().findFragmentByTag("com.pelderen.MessageFragment") instanceof MessageFragment);
	}

	@Test
	public void businessOnlyUserSeesNoFormsOrChangeRequests() {
		server.data().user("zhangsan").status = "0";
		server.data().user("zhangsan").a0100 = "";
		List<String> titles = gridTitles(menuGrid(signIn()));
		assertTrue(titles.contains("Workflow"));
		assertFalse(titles.contains("Change requests") || titles.contains("Leave form"));
	}

	@Test
	public void formEntriesFollowTheKqMenu() {
		server.data().workflow.kqMap.remove("0K0G");
		MainMenuActivity menu = signIn();
		assertFalse(gridTitles(menuGrid(menu)).contains("Overtime form"));
		assertTrue(gridTitles(menuGrid(menu)).contains("Leave form"));
	}
}
