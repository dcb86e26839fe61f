/*
 * Runs a three-step profile completion dialog: step 1 collects the nickname, gender, age, country
 * and avatar; step 2 collects the languages to teach and learn; step 3 confirms the submission.
 * The avatar comes from the camera, the gallery or a bundled default image, and camera and gallery
 * images pass through a square crop before they are shown and stored. Each choice is written into
 * the shared mUserProfile as the user edits or moves between steps. Two commands sent with
 * doCommand, a country load and a profile submit, return through onSuccess and onError, where
 * their request tags route the handling. mStep tracks the visible step, and moving past step 3 or
 * back from step 1 closes the activity.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telrotor.sociallanguage.command.param.SubmitProfileParam;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.utils.CacheUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.LanguageProfile;
import com.telrotor.sociallanguage.vo.UserProfile;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Forward-only wizard: no step can be reached except through nextStep, which both switches the
 * visible panel and copies step 1 fields into the profile.
 */
public class CompleteProfileDialogActivity extends BaseActivity
{
	/**
	 * Values returned in the "avatar" extra by the random avatar picker and kept in mRandomAvatar.
	 */
	public static final int RANDOM_AVATAR_FEMALE = 0;
	public static final int RANDOM_AVATAR_MALE = 1;

	/**
	 * Request code that lets onActivityResult recognise the camera result, apart from the Crop
	 * library's pick and crop codes.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 3;

	/**
	 * Request tags: onSuccess and onError read them back from the Response to tell the country
	 * load from the profile submit.
	 */
	private static final int CMD_LOAD_COUNTRY = 2;
	private static final int CMD_SUBMIT_PROFILE = 7;
	private static final int REQUEST_RANDOM_AVATAR = 6;

	/**
	 * Log tag passed to Logger; it stays null unless something assigns it.
	 */
	protected String tag = null;

	private AQuery aq;

	private EditText mNickName;
	private TextView mBackStep;
	private ImageButton mCancel;
	private LinearLayout mStepPointing = null;
	private ImageView mAvatarImg = null;

	private RelativeLayout mStep1;
	private LinearLayout mStep2;
	private LinearLayout mStep3;

	private UserProfile mUserProfile;
	private Spinner mGender = null;
	private Spinner mAge = null;
	private Spinner mCountry = null;

	/**
	 * Raw maps from checkbox view id (Integer) to language code (String), filled in setUpLangList;
	 * keys must be ids of CheckBox views.
	 */
	private Map mLangTechList = null;
	private Map mLangLearnList = null;
	
	private ProgressDialog mProgress;
	private Button mOKBtn;
	
	private Dialog mAddDialog = null;
	private Dialog mDialog = null;

	private List<String> mCountryList;

	/**
	 * Current wizard step, 1 to 3; nextStep moves it by a delta, and a value outside 1..3 closes
	 * the activity.
	 */
	private int mStep = 1;
	/**
	 * Which bundled avatar was last chosen, -1 when none; it is also sent to the picker as the
	 * current selection.
	 */
	private int mRandomAvatar = -1;
	
	/**
	 * Bitmaps kept per slot so that a replaced one can be recycled; created lazily in cacheBitMap.
	 */
	private Map<Integer, Bitmap> mBitmapMap;

	/**
	 * Target file that the camera writes to through EXTRA_OUTPUT; it is used when the camera
	 * result carries no data Uri.
	 */
	private File capturedPhoto = null;
	
	/**
	 * Handles the avatar source chooser: item 0 opens the camera and item 1 the gallery picker,
	 * matching the order of R.array.avatar_photo_method.
	 */
	private DialogInterface.OnClickListener mOnDialogClick = new DialogInterface.OnClickListener() 
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if (which == 0) 
			{
				takePhoto();
			} 
			else if (which == 1) 
			{
				selectPhoto();
			}
		}
	};

	@Override
	protected void onCreateContent(Bundle savedInstanceState) 
	{
		// The no-title window feature has to be requested before setContentView, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.complete_information);

		// The spinners must exist before the country load, because onSuccess fills mCountry when
		// the country response arrives.
		initSpinner();

		mUserProfile = ModelUtil.getMyProfile();
		if (mUserProfile == null)
		{
			mUserProfile = new UserProfile();
		}

		// The list is created before the request is sent, since onSuccess appends the loaded
		// countries to it.
		mCountryList = new ArrayList<String>();
		loadCountryList();

		mNickName = (EditText) findViewById(R.id.complete_name_ed);
		mNickName.setFocusable(true);

		mBackStep = (TextView) findViewById(R.id.complete_back);
		// Back moves one step down; from step 1 the step becomes 0, so nextStep calls finish().
		mBackStep.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				nextStep(-1);
			}
		});
		
		mStepPointing = (LinearLayout) findViewById(R.id.complete_step_pointing);

		mCancel = (ImageButton) findViewById(R.id.complete_cross);
		mCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});

		mAvatarImg = (ImageView) findViewById(R.id.complete_avatar);
		mAvatarImg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// mAddDialog is built further down in this method, before any click can arrive.
				mAddDialog.show();
			}
		});

		mStep1 = (RelativeLayout) findViewById(R.id.complete_step1);
		mStep2 = (LinearLayout) findViewById(R.id.complete_step2);
		mStep3 = (LinearLayout) findViewById(R.id.complete_step3);

		mOKBtn = (Button)findViewById(R.id.complete_profile_ok);
		// checkStep1 and checkStep2 return true when the step is incomplete; in that case they
		// show a reminder and the click stops here. On step 3 no check runs, so OK moves the step
		// to 4 and the dialog closes.
		mOKBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mStep == 1)
				{
					if (checkStep1())
					{
						return;
					}
				}
				else if (mStep == 2)
				{
					if (checkStep2())
					{
						showCompleteDialog();
						return;
					}
				}
				nextStep(1);
			}
		});

		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.complete_profile_avatar_title);
		builder.setItems(R.array.avatar_photo_method, mOnDialogClick);
		mAddDialog = builder.create();

		// Runs after mUserProfile is set, because it pre-checks boxes from the profile's saved
		// languages.
		setUpLangList();
		
		// Third-party login data seeds the nickname, gender and avatar first; the user's own
		// profile values that follow override them wherever they are present.
		String from = SharedPreferenceMD.getThirdParty();
		String avatar = null;
		if (from != null && from.length() > 0)
		{
			UserProfile userProfile = SharedPreferenceMD.getThirdPartyData(from);
			if (userProfile.getAvatar() != null)
			{
				avatar = userProfile.getAvatar();
			}
			if (userProfile.getNickname() != null)
			{
				mNickName.setText(userProfile.getNickname());
			}
			// Gender is stored as the spinner position, so the value must be a valid index into
			// R.array.complete_profile_gender.
			mGender.setSelection(userProfile.getGender(), true);
		}

		if (mUserProfile != null)
		{
			if (mUserProfile.getNickname() != null && mUserProfile.getNickname().length() > 0)
			{
				mNickName.setText(mUserProfile.getNickname());
			}

			mGender.setSelection(mUserProfile.getGender(), true);

			// Ages below 13 (for example a missing or unparsable date of birth) fall back to 18. A
			// valid age above 100 is not in the adapter, so selectSpinnerItemByValue selects
			// position 0, which is age 13.
			int profileAge = StringUtil.dob2Age(mUserProfile.getDob());
			if (profileAge < 13)
			{
				profileAge = 18;
			}
			selectSpinnerItemByValue(mAge, Integer.toString(profileAge));

			if (mUserProfile.getAvatar() != null && mUserProfile.getAvatar().length() > 0)
			{
				avatar = mUserProfile.getAvatar();
			}
		}

		if (avatar != null && avatar.length() > 0)
		{
			aq = new AQuery(mAvatarImg);
                // Loads the remote or cached avatar image and then stores the local cached file
                // path in the profile, so checkStep1 sees an avatar and the submit sends a local
                // file.
                aq.id(mAvatarImg).image(avatar, true, true, 0, 0, new BitmapAjaxCallback()
				{
					@Override
					protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
					{
						iv.setImageBitmap(bm);
						File file = aq.getCachedFile(url);
						if (file != null)
						{
							mUserProfile.setAvatar(file.getAbsolutePath());
						}
					}
				});
		}
		mProgress = new ProgressDialog(this);

		// An optional drawable passed by the caller is used as the window background behind the
		// dialog.
		Drawable bgImage = (Drawable)getIntent().getParcelableExtra("bgImage");
		if (bgImage != null)
		{
			getWindow().setBackgroundDrawable(bgImage);
		}
	}

    /*Take photo*/

    private void takePhoto()
    {
        try
        {
            // The photo file is created before the camera launches so the camera can write to it;
            // if the directory cannot be obtained, an error alert is shown and no camera starts.
            capturedPhoto = new File(CacheUtil.getExternalImgDir(), getPhotoFileName(true));
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.take_photo_error).setPositiveButton(R.string.ok, null);
            mDialog = builder.create();
            mDialog.show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no camera app can handle the intent, nothing happens and the user gets no message.
        if (intent.resolveActivity(getPackageManager()) != null)
        {
            Uri uri = Uri.fromFile(capturedPhoto);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            Logger.d(tag, "startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);");
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName(boolean isJPG)
    {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is a literal, so names look like IMG_ followed by the date and time to
        // the second; two calls within the same second give the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return isJPG ? dateFormat.format(date) + ".jpg" : dateFormat.format(date) + ".png";
    }

    /*Select Photo*/

    private void selectPhoto()
    {
        // The Crop library starts a gallery picker, and its result returns as Crop.REQUEST_PICK.
        Crop.pickImage(this);
    }

    /*Select Random Avatar*/
	
	private void selectDefaultAvatar()
	{
		// Opens the bundled avatar picker with the current choice preselected; the answer returns
		// as REQUEST_RANDOM_AVATAR.
		Intent intent  = new Intent(this, SelectRandomAvatarActivity.class);
		intent.putExtra("selected", mRandomAvatar);
		startActivityForResult(intent, REQUEST_RANDOM_AVATAR);
	}
	
	
	/*Common handler for image */

	private void enterCropPhotoView(Uri uri)
	{
        File croppedFile;
        try
        {
            // Each crop writes to a fresh timestamped file, so the source image is never
            // overwritten.
            croppedFile = new File(CacheUtil.getExternalImgDir(), getPhotoFileName(true));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.take_photo_error).setPositiveButton(R.string.ok, null);
            mDialog = builder.create();
            mDialog.show();
            return;
        }
        Uri outputUri = Uri.fromFile(croppedFile);
        // Forces a square crop; the result comes back to onActivityResult as Crop.REQUEST_CROP
        // with this output Uri.
        new Crop(uri).output(outputUri).asSquare().start(this);
        
	}

	private void replacePhoto(String newFilePath)
	{
		// The profile keeps the full-size file path for upload; only the preview bitmap is
		// downsampled.
		mUserProfile.setAvatar(newFilePath);

		int photoSize = getResources().getDimensionPixelSize(R.dimen.complete_profile_avatar_size);
		Options option = new Options();
		// The first decode reads only the dimensions, so no pixels are allocated.
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(newFilePath, option);
		int sample = 1;
		// Doubles the sample size while halving again would still leave both sides at least
		// photoSize. Example: photoSize 200 and a 1600x1200 image: sample 2 (800/600 pass), then 4
		// (400/300 pass), then halving again gives 200x150, where 150 < 200 stops the loop, so the
		// image decodes at 400x300.
		while (option.outWidth / (sample * 2) >= photoSize && option.outHeight / (sample * 2) >= photoSize)
		{
			sample *= 2;
		}
		option.inJustDecodeBounds = false;
		option.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(newFilePath, option);
		mAvatarImg.setImageBitmap(bitmap);
		
		// Slot 0 holds the current preview, so each new photo recycles the previously decoded one.
		cacheBitMap(bitmap, 0);
	}
	
	private void cacheBitMap(Bitmap bitmap, int location)
	{
		if (mBitmapMap == null)
		{
			mBitmapMap = new HashMap<Integer, Bitmap>();
		}
		
		// The previous bitmap in the slot is recycled before it is replaced; the caller must not
		// still be drawing it.
		Bitmap old = mBitmapMap.get(location);
		if (old != null)
		{
			old.recycle();
		}
		
		if (bitmap != null)
		{
			mBitmapMap.put(location, bitmap);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode)
		{
			case Crop.REQUEST_CROP:
				if (resultCode == Activity.RESULT_OK)
				{
					// The crop output is the file Uri set in enterCropPhotoView, so its path is a
					// local file path.
					Uri uri = Crop.getOutput(data);
					File f = new File(uri.getPath());
					String filePath = f.getAbsolutePath();
					replacePhoto(filePath);
				} 
				else if (resultCode == Crop.RESULT_ERROR)
				{
					Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			case Crop.REQUEST_PICK:
				if (resultCode == RESULT_OK && data != null)
				{
					enterCropPhotoView(data.getData());
				}
				break;
			case REQUEST_IMAGE_CAPTURE://capture new photo
				if (resultCode == Activity.RESULT_OK)
				{
					// Some camera apps return a content Uri in data; otherwise the image was
					// written to capturedPhoto through EXTRA_OUTPUT.
					if (data != null && data.getData() != null)
					{
						Uri uri = data.getData();
						enterCropPhotoView(uri);
					} else
					{
						if (capturedPhoto != null)
						{
							Uri uri = Uri.fromFile(capturedPhoto);
							enterCropPhotoView(uri);
						}
					}
				}
				break;
			case REQUEST_RANDOM_AVATAR:
				if (resultCode == RESULT_OK)
				{
					// An unrecognised value leaves the preview unchanged; getRandomAvatarPath then
					// decodes no image.
					mRandomAvatar = data.getIntExtra("avatar", -1);
					Bitmap bitmap = null;
					if (mRandomAvatar == RANDOM_AVATAR_FEMALE)
					{
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_avatar_female);
						mAvatarImg.setImageBitmap(bitmap);
					}
					else if (mRandomAvatar == RANDOM_AVATAR_MALE)
					{
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_avatar_male);
						mAvatarImg.setImageBitmap(bitmap);
					}
					// Decodes the chosen image again and writes it to the cache as a PNG, so the
					// profile avatar becomes a local file path.
					getRandomAvatarPath();
				}
			default:
				break;
		}
	}
	
	/**
	 * Shared by every language checkbox: each change rebuilds both lists from scratch, whichever
	 * box was toggled.
	 */
	private CompoundButton.OnCheckedChangeListener chklistener = new CompoundButton.OnCheckedChangeListener()       
    {             
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        {
            // rebuild the teach and learn language lists from the checked boxes
        	ArrayList<LanguageProfile> LangTList = mUserProfile.getTeachLanguages();
        	ArrayList<LanguageProfile> LangLList = mUserProfile.getLearnLanguages();

        	if (LangTList != null)
        	{
        		// Existing lists are cleared in place, so the profile's own list objects are
        		// reused and then set again below.
        		LangTList.clear();
        	}
        	else
        	{
        		LangTList = new ArrayList<LanguageProfile>();
        	}

        	if (LangLList != null)
        	{
        		LangLList.clear();
        	}
        	else
        	{
        		LangLList = new ArrayList<LanguageProfile>();
        	}

    		for (Object key : mLangTechList.keySet())
    		{
    			// Only checked boxes present in the current layout are counted; each one adds a
    			// LanguageProfile carrying the mapped code.
    			if (findViewById((Integer)key) != null && ((CheckBox) findViewById((Integer)key)).isChecked())
    			{
    				LanguageProfile lan = new LanguageProfile();
    				lan.setLanguage(mLangTechList.get(key).toString());
    				LangTList.add(lan);
    			}
    		}

    		for (Object key : mLangLearnList.keySet())
    		{
    			if (findViewById((Integer)key) != null && ((CheckBox) findViewById((Integer)key)).isChecked())
    			{  
    				LanguageProfile lan = new LanguageProfile();
    				lan.setLanguage(mLangLearnList.get(key).toString());
    				LangLList.add(lan);
    			}
    		} 

    		mUserProfile.setTeachLanguages(LangTList);
    		mUserProfile.setLearnLanguages(LangLList);
        }
    };
    
	private void setUpLangList()
	{
		mLangTechList = new HashMap();
		mLangLearnList = new HashMap();

		// View ids map to language codes; adding a language means adding a checkbox id and its
		// code to these maps.
		mLangTechList.put(R.id.complete_teach_en, "en_US");
		mLangTechList.put(R.id.complete_teach_zh, "zh_CN");

		mLangLearnList.put(R.id.complete_learn_en, "en_US");
		mLangLearnList.put(R.id.complete_learn_zh, "zh_CN");
		
		for (Object key : mLangTechList.keySet())
		{
			String value = mLangTechList.get(key).toString();
			CheckBox checkBox = (CheckBox) findViewById((Integer) key);
			if (checkBox != null) 
			{
				if (mUserProfile.getTeachLanguages() != null)
				{
					ArrayList<LanguageProfile> languageProfiles = mUserProfile.getTeachLanguages();
					for (int i = 0; i < languageProfiles.size(); i++) 
					{
						if (languageProfiles.get(i).getLanguage().equals(value))
						{
							// Boxes are pre-checked before the listener is attached, so restoring
							// saved languages does not trigger the rebuild.
							checkBox.setChecked(true);
							break;
						}
					}
				}
				checkBox.setOnCheckedChangeListener(chklistener);
			}
		}
		
		for (Object key : mLangLearnList.keySet())
		{
			String value = mLangLearnList.get(key).toString();
			CheckBox checkBox = (CheckBox) findViewById((Integer) key);
			if (checkBox != null) 
			{
				if (mUserProfile.getLearnLanguages() != null)
				{
					ArrayList<LanguageProfile> languageProfiles = mUserProfile.getLearnLanguages();
					for (int i = 0; i < languageProfiles.size(); i++) 
					{
						if (languageProfiles.get(i).getLanguage().equals(value))
						{
							checkBox.setChecked(true);
							break;
						}
					}
				}
				checkBox.setOnCheckedChangeListener(chklistener);
			}
		}
	}

	private void initSpinner()
	{
		mGender = (Spinner) findViewById(R.id.complete_gender_spinner);
		mAge = (Spinner) findViewById(R.id.complete_age_spinner);
		mCountry = (Spinner) findViewById(R.id.complete_country_spinner);

		ArrayAdapter<CharSequence> genderadapter = ArrayAdapter.createFromResource(this, R.array.complete_profile_gender, R.layout.spinner_center_item);
		genderadapter.setDropDownViewResource(R.layout.spinner_dropdown_center_item);
		mGender.setAdapter(genderadapter);

		// ages 13 to 100
		String[] ages = new String[88];
		for(int i=0; i<ages.length; i++) 
		{
			ages[i] = "" + (i + 13);
		}
		ArrayAdapter<CharSequence> ageadapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_center_item, ages);
		ageadapter.setDropDownViewResource(R.layout.spinner_dropdown_center_item);
		mAge.setAdapter(ageadapter);
	}

	public static void selectSpinnerItemByValue(Spinner spnr, String value)
	{
		ArrayAdapter adapter = (ArrayAdapter) spnr.getAdapter();
		// getPosition returns -1 when the value is absent; position 0 is then selected instead.
		spnr.setSelection((adapter.getPosition(value)==-1)?0:adapter.getPosition(value), true);
	}

	private void showCompleteDialog()
	{
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.complete_profile_text_remind).setPositiveButton(R.string.ok, null);
		mDialog = builder.create();
		mDialog.show();
	}
	
	/**
	 * Returns false only when the nickname is non-empty and the profile has an avatar; otherwise
	 * it shows the matching reminder and returns true to block the step.
	 */
	private boolean checkStep1()
	{
		boolean bRc = true;
		if (mNickName.getText() == null || mNickName.getText().length() <= 0)
		{
			showCompleteDialog();
		}
		else if (mUserProfile != null && mUserProfile.getAvatar() != null) 
		{
			bRc = false;
		}
		else
		{
			Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.complete_profile_avatar_remind).setPositiveButton(R.string.ok, null);
			mDialog = builder.create();
			mDialog.show();
		}

		return bRc;
	}
	
	private boolean checkStep2()
	{
		boolean bTRc = false;
		boolean bLRc = false;
		for (Object key : mLangTechList.keySet())
		{
			if (findViewById((Integer)key) != null && ((CheckBox) findViewById((Integer)key)).isChecked())
			{
				bTRc = true;
				break;
			}
		}

		for (Object key : mLangLearnList.keySet())
		{
			if (findViewById((Integer)key) != null && ((CheckBox) findViewById((Integer)key)).isChecked())
			{  
				bLRc = true;
				break;
			}
		}

		// True, meaning incomplete, unless at least one teach box and at least one learn box are
		// checked.
		return (!bTRc || !bLRc);
	}

	private void nextStep(int step)
	{
		// step is a delta, +1 or -1, and the new value picks the panel to show.
		mStep += step;
		if (mStep == 1)
		{
			mStep1.setVisibility(View.VISIBLE);
			mStep2.setVisibility(View.GONE);
			mStep3.setVisibility(View.GONE);
			mBackStep.setVisibility(View.INVISIBLE);
			mStepPointing.setBackgroundResource(R.drawable.step_bar1);
		} 
		else if (mStep == 2) 
		{
			mStep1.setVisibility(View.GONE);
			mStep2.setVisibility(View.VISIBLE);
			mStep3.setVisibility(View.GONE);
			mBackStep.setVisibility(View.VISIBLE);
			mStepPointing.setBackgroundResource(R.drawable.step_bar2);

			// Step 1 fields are copied into the profile on entering step 2, which also happens
			// when going back from 3 to 2.
			mUserProfile.setNickname(mNickName.getText().toString().trim());
			mUserProfile.setGender(mGender.getSelectedItemPosition());
			if (mCountry.getSelectedItem() != null)
			{
				mUserProfile.setCountry(mCountry.getSelectedItem().toString());
			}
			// Converts the spinner position back to an age (position 0 is 13) and stores it as a
			// date of birth.
			mUserProfile.setDob(StringUtil.age2Dob(mAge.getSelectedItemPosition() + 13));
			mUserProfile.setUserId(SharedPreferenceMD.getUserId());

			mOKBtn.setClickable(true);
		} 
		else if (mStep == 3) 
		{
			// Step 3 is shown only after the submit succeeds; until then the progress dialog
			// covers step 2.
			String content = getResources().getString(io.rong.imkit.R.string.loading);
			mProgress.setMessage(content);
			mProgress.show();
			mProgress.setCanceledOnTouchOutside(false);
			
			updataUserProfile();
		} 
		else
		{
			finish();
		}
	}

	private void updataUserProfile()
	{
		Request request = new Request();
		request.setTag(CMD_SUBMIT_PROFILE);

		SubmitProfileParam param = new SubmitProfileParam();
		param.avatar = mUserProfile.getAvatar();
		// The avatar path is passed separately as well as inside the profile.
		param.userProfile = mUserProfile;

		request.setData(param);
		
		// send command here
		doCommand(CommandID.SUBMIT_PROFILE, request);
	}
	private void getRandomAvatarPath()
	{
		Bitmap bitmap = null;
		if (mRandomAvatar == RANDOM_AVATAR_FEMALE)
		{
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_avatar_female);
		}
		else if (mRandomAvatar == RANDOM_AVATAR_MALE)
		{
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_avatar_male);
		}
		String fileName = getPhotoFileName(false);
		String filePath = CacheUtil.cacheDirectlyInCacheDir(bitmap, fileName, "image");
		mUserProfile.setAvatar(filePath);
	}

	private void loadCountryList()
	{
		Request request = new Request();
		request.setTag(CMD_LOAD_COUNTRY);

		// The response is tagged CMD_LOAD_COUNTRY and handled in onSuccess, which fills the
		// country spinner.
		request.setData(0);
		
		// send command here
		doCommand(CommandID.LOAD_CITY_CONFIG, request);
	}
	
	@Override
	public void onSuccess(Response response)
	{
		super.onSuccess(response);
		
		int tag = (Integer)response.getTag();
		switch (tag)
		{
			case CMD_LOAD_COUNTRY:
			{
				List<String> list = (List<String>)response.getData();
				// Countries are appended and sorted before the adapter is built, so spinner
				// positions follow sorted order.
				mCountryList.addAll(list);
				Collections.sort(mCountryList);
				ArrayAdapter<String> countryadapter = new ArrayAdapter<String>(this, R.layout.spinner_item, mCountryList);
				countryadapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
				mCountry.setAdapter(countryadapter);

				if (mUserProfile != null) 
				{
					String country = mUserProfile.getCountry();
					if (country != null && country.length() > 0) 
					{
						// A linear search selects the saved country; with no match the spinner
						// keeps its default first entry.
						int i = 0;
						for (String string : mCountryList) 
						{
							if (country.equals(string)) 
							{
								mCountry.setSelection(i, true);
								break;
							}
							i++;
						}
					}
					else
					{
						if (Locale.getDefault().getLanguage().equals("zh"))
						{
							mCountry.setSelection(42, true);
						}
					}
				}
			}
				break;
			case CMD_SUBMIT_PROFILE:
			{
				// After a successful submit the profile is also written to the local database
				// before step 3 is shown.
				UserProfileDao dao = DatabaseHelper.getInstance().getProfileDao();
				dao.update(mUserProfile);

				mStep1.setVisibility(View.GONE);
				mStep2.setVisibility(View.GONE);

				mProgress.dismiss();
				
				mStep3.setVisibility(View.VISIBLE);
				mBackStep.setVisibility(View.INVISIBLE);
				mStepPointing.setBackgroundResource(R.drawable.step_bar3);
				// On step 3, OK takes mStep to 4, which closes the activity.
				mOKBtn.setText(R.string.ok);
			}
				break;
			default: break;
		}	
	}
	
	@Override
	public void onError(Response response)
	{
		super.onError(response);
		
		int tag = (Integer)response.getTag();
		switch (tag)
		{
			case CMD_SUBMIT_PROFILE:
			{
				if (mProgress != null && mProgress.isShowing())
				{
					mProgress.dismiss();
				}
				
				if(mDialog != null && mDialog.isShowing())
				{
					mDialog.dismiss();
				}
				
				// Resets the step to 2 so the next OK press checks the languages again and
				// resubmits; the step 2 panel was never hidden.
				mStep = 2;
				Builder dialogBuilder = new AlertDialog.Builder(this);
				String message = getResources().getString(R.string.submit_profile_error);
				dialogBuilder.setMessage(message).setPositiveButton(R.string.ok, null);
				mDialog = dialogBuilder.create();
				mDialog.show();
			}
				break;
			default: break;
		}
	}
}
