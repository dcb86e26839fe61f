/*
 * Two Robolectric tests fill in the profile-completion screens through their views and then read
 * back what was stored. The first registers a user, steps through the dialog activity's three
 * pages and loads the saved profile and language summary from the server through the load
 * services. The second creates a temporary account, grants location permissions, feeds a simulated
 * GPS fix, fills the tutorial form and checks both the LoginActivity intent and the row in the
 * local profile DAO. Jobs.until polls wherever a spinner, page or stored row appears only after
 * asynchronous work.
 */
package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import air.com.telrotor.sociallanguage.R;

import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.LoadUserLanguageSummaryService;
import com.telrotor.sociallanguage.service.LoadUserProfileService;
import com.telrotor.sociallanguage.vo.UserLanguageSummary;
import com.telrotor.sociallanguage.vo.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CompleteProfileTest {

	/**
	 * The reminder's three steps: nickname, gallery avatar, gender, age and country (1090 data 0);
	 * teach Chinese, learn English; submit (1025), the done screen, and OK closes it.
	 */
	@Test
	public void dialogStepsSubmitTheProfile() throws Exception {
		// The returned id is passed as both caller and subject of the load requests at the end.
		String me = Jobs.register("steps@example.com");
		CompleteProfileDialogActivity dialog =
				Robolectric.buildActivity(CompleteProfileDialogActivity.class, new Intent()).setup().get();
		final Spinner country = (Spinner) dialog.findViewById(R.id.complete_country_spinner);
		// The country spinner fills asynchronously, and scanning it before it has items would find
		// no "China" entry.
		Jobs.until(() -> country.getAdapter() != null && country.getAdapter().getCount() > 0);

		((EditText) dialog.findViewById(R.id.complete_name_ed)).setText("Chen");
		dialog.findViewById(R.id.complete_avatar).performClick();
		// Tapping the avatar opens an AlertDialog list, so the option is chosen by its index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // choose from gallery
		Jobs.giveImage(dialog, Jobs.png("face.png", 0xff8844cc));
		((Spinner) dialog.findViewById(R.id.complete_gender_spinner)).setSelection(0); // female
		((Spinner) dialog.findViewById(R.id.complete_age_spinner)).setSelection(25 - 13);
		// The scan matches by item text rather than a fixed index, so the list's order does not
		// matter. If several items match, the last one wins. If none matches, the default stays
		// selected and the country assertion fails.
		for (int i = 0; i < country.getCount(); i++) {
			if ("China".equals(country.getItemAtPosition(i))) {
				country.setSelection(i);
			}
		}
		View ok = dialog.findViewById(R.id.complete_profile_ok);
		// Step one's OK shows step two without waiting, so the visibility check can follow
		// immediately.
		ok.performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.complete_step2).getVisibility());

		((CheckBox) dialog.findViewById(R.id.complete_teach_zh)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.complete_learn_en)).setChecked(true);
		ok.performClick();
		final View done = dialog.findViewById(R.id.complete_step3);
		// After the second OK, step three becomes visible only once the submit finishes, so the
		// test polls for it.
		Jobs.until(() -> done.getVisibility() == View.VISIBLE);
		ok.performClick();
		assertTrue(dialog.isFinishing());

		// The profile is read from the server through the service rather than the UI, and the
		// response's data field is cast.
		UserProfile saved = (UserProfile) new LoadUserProfileService()
				.request(me, ModelUtil.getSession(), me).data;
		assertEquals("Chen", saved.getNickname());
		assertEquals(0, saved.getGender());
		assertEquals("China", saved.getCountry());
		// The avatar is checked only by the path segment of its URL, not by its content.
		assertTrue(saved.getAvatar().contains("/files/"));
		UserLanguageSummary languages = (UserLanguageSummary) new LoadUserLanguageSummaryService()
				.request(me, ModelUtil.getSession(), me).data;
		// Only the first entry of each list is checked: the zh box must map to zh_CN and the en
		// box to en_US.
		assertEquals("zh_CN", languages.teachLanguages.get(0).getLanguage());
		assertEquals("en_US", languages.learnLanguages.get(0).getLanguage());
	}

	/**
	 * The tutorial's profile form: random avatar, nickname, gender, age, country, languages and the
	 * GPS fix; OK keeps it for the temp account (1005) and opens LoginActivity to register.
	 */
	@Test
	public void formKeepsTheProfileAndOpensRegister() {
		// The temporary account must exist before the form opens, because its id is the key for
		// the DAO lookup below.
		Jobs.run(CommandID.TEMP_ACCOUNT, null);
		final String temp = ModelUtil.getMyUserId();
		// Permissions are granted before the activity is built, so they are already in place when
		// it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		CompleteProfileActivity form =
				Robolectric.buildActivity(CompleteProfileActivity.class, new Intent()).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.8566);
		fix.setLongitude(2.3522);
		// These coordinates are what the kept latitude is compared against, to within 1e-6.
		shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		form.findViewById(R.id.complete_tutorial_avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // random avatar
		// The same intent both builds the picker and delivers its result back to the form, so the
		// result matches the request.
		Intent pick = shadowOf(form).getNextStartedActivity();
		Activity random = Robolectric.buildActivity(SelectRandomAvatarActivity.class, pick).setup().get();
		random.findViewById(R.id.random_avatar_male).performClick();
		random.findViewById(R.id.action_right_btn).performClick();
		shadowOf(form).receiveResult(pick, shadowOf(random).getResultCode(), shadowOf(random).getResultIntent());

		((EditText) form.findViewById(R.id.complete_tutorial_name)).setText("Paul");
		form.findViewById(R.id.complete_tutorial_gender_male).performClick();
		((EditText) form.findViewById(R.id.complete_tutorial_age)).setText("40");
		form.findViewById(R.id.complete_tutorial_country_btn).performClick();
		// Only the prefix "Franc" is typed, and the assertions below expect the chosen place to be
		// "France".
		Jobs.pickPlace(form, "Franc");
		((EditText) form.findViewById(R.id.complete_tutorial_city)).setText("Paris");
		form.findViewById(R.id.complete_tutorial_teach_en).performClick();
		form.findViewById(R.id.complete_tutorial_learn_zh).performClick();
		form.findViewById(R.id.action_right_btn).performClick();

		// The form must start LoginActivity with the register extra set to true.
		Intent login = shadowOf(form).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("register", false));
		// The profile is written to the local database asynchronously, so the test polls until the
		// row for the temp id exists.
		Jobs.until(() -> DatabaseHelper.getInstance().getProfileDao().searchById(temp) != null);
		UserProfile kept = DatabaseHelper.getInstance().getProfileDao().searchById(temp);
		assertEquals("Paul", kept.getNickname());
		assertEquals("France", kept.getCountry());
		assertEquals("Paris", kept.getCity());
		assertEquals(48.8566, kept.getLatitude(), 1e-6);
		// Either image extension is accepted for the random avatar.
		assertTrue(kept.getAvatar().endsWith(".png") || kept.getAvatar().endsWith(".jpg"));
	}
}
