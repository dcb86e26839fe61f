package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import air.com.telrotor.sociallanguage.R;

import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

	/** Opens my profile page; once the server's profile is shown, its edit button. */
	private static EditProfileActivity openEditor(String email) throws Exception {
		Jobs.register(email);
		Jobs.completeProfile("Olivia");
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Capture";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent()).setup().get();
		((ViewPager) me.findViewById(R.id.me_pager)).setCurrentItem(1);
		final ViewGroup photos = (ViewGroup) me.findViewById(R.id.user_profile_photo_list);
		Jobs.until(() -> ((ViewGroup) photos.getChildAt(0)).getChildCount() == 1);
		me.findViewById(R.id.user_profile_edit_btn).performClick();
		Intent intent = shadowOf(me).getNextStartedActivity();
		return Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
	}

	private static ViewGroup photoStrip(EditProfileActivity edit) {
		return (ViewGroup) ((ViewGroup) edit.findViewById(R.id.edit_photo_list)).getChildAt(0);
	}

	/** Taps the photo strip's cell at position and picks item of the dialog it opens. */
	private static void photoMenu(EditProfileActivity edit, int position, int item) {
		photoStrip(edit).getChildAt(position).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Every field edited (avatar from the gallery, a photo from the camera, the old photo deleted,
	 * name, gender, age, country, city, bio, a recorded intro) and saved (1025): success is shown,
	 * the screen closes, and the profile page shows the new profile.
	 */
	@Test
	public void editAndSave() throws Exception {
		EditProfileActivity edit = openEditor("edit@example.com");
		assertEquals(3, photoStrip(edit).getChildCount()); // avatar, add, the photo

		photoMenu(edit, 0, 1); // avatar: choose from gallery
		Jobs.giveImage(edit, Jobs.png("gallery.png", 0xff22aa22));
		photoMenu(edit, 1, 0); // add: take photo
		Jobs.giveImage(edit, Jobs.png("camera.png", 0xffaa2222));
		assertEquals(4, photoStrip(edit).getChildCount());
		photoMenu(edit, 3, 0); // the old photo: delete
		assertEquals(3, photoStrip(edit).getChildCount());

		((EditText) edit.findViewById(R.id.edit_name)).setText("Nina");
		edit.findViewById(R.id.edit_gender_female_btn).performClick();
		((EditText) edit.findViewById(R.id.edit_age)).setText("25");
		edit.findViewById(R.id.edit_country_btn).performClick();
		Jobs.pickPlace(edit, "Germ");
		edit.findViewById(R.id.edit_city_btn).performClick();
		Jobs.pickPlace(edit, "Berl");
		((EditText) edit.findViewById(R.id.edit_bio)).setText("Hallo");

		// The intro: an AMR encoder and a microphone that hears a tone.
		MediaFormat amr = new MediaFormat();
		amr.setString(MediaFormat.KEY_MIME, "audio/3gpp");
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amrnb.encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(amr).setIsEncoder(true).build()).build());
		final long[] pos = {0};
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, pos[0]++) {
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * pos[0] / 16000));
				}
				return size;
			}
		});
		final View record = edit.findViewById(R.id.edit_record_btn);
		record.performClick();
		assertTrue(record.isSelected());
		Jobs.until(() -> !record.isSelected()); // recorded to its time limit
		assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_play_btn).getVisibility());

		edit.findViewById(R.id.action_right_btn).performClick();
		Jobs.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
						.equals(edit.getString(R.string.submit_profile_success)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Jobs.until(edit::isFinishing);

		MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent()).setup().get();
		((ViewPager) me.findViewById(R.id.me_pager)).setCurrentItem(1);
		final TextView nickname = (TextView) me.findViewById(R.id.user_profile_nickname_me);
		Jobs.until(() -> "Nina".equals(nickname.getText().toString()));
		assertEquals("Germany, Berlin", ((TextView) me.findViewById(R.id.user_profile_city)).getText().toString());
		ViewGroup photos = (ViewGroup) me.findViewById(R.id.user_profile_photo_list);
		assertEquals(1, ((ViewGroup) photos.getChildAt(0)).getChildCount());
		UserProfile saved = (UserProfile) Jobs.run(CommandID.USER_PROFILE, ModelUtil.getMyUserId());
		assertEquals(0, saved.getGender());
		assertEquals("Germany", saved.getCountry());
		assertEquals("Hallo", saved.getBio());
	}

	/** Save with an empty name, then with age 150: each is refused with its hint and the stored value put back. */
	@Test
	public void emptyNameAndOutOfRangeAgeRefused() throws Exception {
		EditProfileActivity edit = openEditor("refused@example.com");
		EditText name = (EditText) edit.findViewById(R.id.edit_name);
		EditText age = (EditText) edit.findViewById(R.id.edit_age);
		TextView save = (TextView) edit.findViewById(R.id.action_right_btn);

		name.setText("");
		save.performClick();
		assertEquals(edit.getString(R.string.edit_name_limit_hint),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("Olivia", name.getText().toString());

		age.setText("150");
		save.performClick();
		assertEquals(edit.getString(R.string.edit_age_limit_hint),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("30", age.getText().toString());
		assertEquals(edit.getString(R.string.save), save.getText().toString()); // nothing sent
	}

	/** A camera that only writes the file it was given (EXTRA_OUTPUT) and returns no Uri: the photo is still cropped and added. */
	@Test
	public void cameraThatOnlyWritesItsFile() throws Exception {
		EditProfileActivity edit = openEditor("camera@example.com");
		photoMenu(edit, 1, 0); // add: take photo
		Intent capture = shadowOf(edit).getNextStartedActivity();
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(Jobs.png("shot.png", 0xff2222aa).toPath(), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, new Intent());
		Jobs.crop(edit);
		assertEquals(4, photoStrip(edit).getChildCount());
	}
}
