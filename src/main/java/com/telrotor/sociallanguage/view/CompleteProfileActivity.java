/*
 * Collects a new user's profile on one screen into a single UserProfile before registration:
 * avatar, nickname, gender, age, country, city, and whether they teach or learn English or
 * Chinese. Text watchers and the shared button listener write each edit straight into
 * mUserProfile. Country, photos and built-in avatars arrive through onActivityResult from other
 * activities and the Crop library. A picked or captured photo is cropped square, then replacePhoto
 * downsamples it for display and keeps the bitmap so onDestroy can recycle it. The OK button runs
 * verifyCompleted, turns a built-in avatar into a cached file, saves the profile by command and
 * opens LoginActivity in register mode, while a broadcast receiver fills in latitude and longitude
 * when the location controller reports them.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrotor.sl.ane.location.LocationController;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.utils.CacheUtil;
import com.telrotor.sociallanguage.utils.CompatUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.utils.TutorialUtil;
import com.telrotor.sociallanguage.vo.LanguageProfile;
import com.telrotor.sociallanguage.vo.UserProfile;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善个人信息的Activity
 */
public class CompleteProfileActivity extends BaseActivity
{

    /**
     * Values of mRandomAvatar for the two built-in avatars. They are compared against the "avatar"
     * extra returned from SelectRandomAvatarActivity, and -1 means no built-in avatar is chosen.
     */
    public static final int RANDOM_AVATAR_FEMALE = 0;

    public static final int RANDOM_AVATAR_MALE = 1;

    /**
     * These request codes share the single switch in onActivityResult with Crop.REQUEST_PICK and
     * Crop.REQUEST_CROP, so each must stay distinct from all the others.
     */
    private static final int REQUEST_CITY = 1;

    private static final int REQUEST_COUNTRY = 0;

    private static final int REQUEST_IMAGE_CAPTURE = 2;

    private static final int REQUEST_IMAGE_CROP = 4;

    private static final int REQUEST_IMAGE_SELECT = 3;

    private static final int REQUEST_RANDOM_AVATAR = 5;



    /**
     * Bitmaps kept for explicit recycling, keyed by slot; slot 0 holds the cropped photo shown in
     * the avatar view. cacheBitMap creates the map lazily and recycleBitmaps sets it back to null.
     */
    private Map<Integer, Bitmap> mBitmapMap;

    /**
     * The one profile that every listener and result handler fills in; it is created in
     * onCreateContent and is what the OK button saves.
     */
    private UserProfile mUserProfile = null;

    // 头像
    private ImageView mAvatarImg = null;

    // 昵称
    private EditText mNicknameText = null;

    // 性别
    private View mMaleBtn = null;

    private View mFemaleBtn = null;

    // 年龄
    private EditText mAgeText = null;

    // 国家
    private Button mCountryBtn = null;

    // 城市
    private EditText mCityText = null;

    // 什么语言的教学者
    private View mTeachBtnZH = null;

    private View mTeachBtnEN = null;

    // 什么语言的学习者
    private View mLearnBtnZH = null;

    private View mLearnBtnEN = null;

    // 对话框
    private Dialog mAddDialog = null;
    /**
     * Holds the last alert shown, from validation or a photo error, and is replaced each time a
     * new one is built.
     */
    private Dialog mDialog = null;

    // 默认头像ID
    private int mRandomAvatar = -1;

    private View.OnClickListener mOnBtnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The click flips the view's own selected state first, so each branch below reads
            // v.isSelected() as the new state. Gender buttons act as an exclusive pair, while each
            // language button toggles on its own.
            v.setSelected(!v.isSelected());
            if (v == mMaleBtn)
            {
                if (v.isSelected())
                {
                    mFemaleBtn.setSelected(false);
                }
                // The gender value is written on every click, including one that deselects;
                // verifyCompleted judges gender by the button states, not by this value.
                mUserProfile.setGender(1);
            } else if (v == mFemaleBtn)
            {
                if (v.isSelected())
                {
                    mMaleBtn.setSelected(false);
                }
                mUserProfile.setGender(0);
            } else if (v == mTeachBtnEN)
            {
                ArrayList<LanguageProfile> languages;
                if (v.isSelected())
                {
                    // Teach and learn lists are edited separately, so the same language can be
                    // both taught and learned.
                    languages = addLanguage(mUserProfile.getTeachLanguages(), "en_US");
                } else
                {
                    languages = removeLanguage(mUserProfile.getTeachLanguages(), "en_US");
                }
                mUserProfile.setTeachLanguages(languages);
            } else if (v == mTeachBtnZH)
            {
                ArrayList<LanguageProfile> languages;
                if (v.isSelected())
                {
                    languages = addLanguage(mUserProfile.getTeachLanguages(), "zh_CN");
                } else
                {
                    languages = removeLanguage(mUserProfile.getTeachLanguages(), "zh_CN");
                }
                mUserProfile.setTeachLanguages(languages);
            } else if (v == mLearnBtnEN)
            {
                ArrayList<LanguageProfile> languages;
                if (v.isSelected())
                {

                    languages = addLanguage(mUserProfile.getLearnLanguages(), "en_US");
                } else
                {
                    languages = removeLanguage(mUserProfile.getLearnLanguages(), "en_US");
                }
                mUserProfile.setLearnLanguages(languages);
            } else if (v == mLearnBtnZH)
            {
                ArrayList<LanguageProfile> languages;
                if (v.isSelected())
                {
                    languages = addLanguage(mUserProfile.getLearnLanguages(), "zh_CN");
                } else
                {
                    languages = removeLanguage(mUserProfile.getLearnLanguages(), "zh_CN");
                }
                mUserProfile.setLearnLanguages(languages);
            }
        }
    };

    private DialogInterface.OnClickListener mOnDialogClick = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // The indices follow the order of the avatar_photo_method array set on the dialog:
            // camera, gallery, then built-in avatar.
            if (which == 0)
            {
                takePhoto();
            } else if (which == 1)
            {
                selectPhoto();
            } else if (which == 2)
            {
                selectDefaultAvatar();
            }
        }
    };

    /**
     * The file the camera app is told to write to; it is kept because the capture result may carry
     * no data URI.
     */
    private File capturedPhoto = null;

    @Override
    protected void onCreateContent(Bundle savedInstanceState)
    {
        Logger.d(tag, "onCreateContent");
        setContentView(R.layout.complete_profile);

        // A fresh, empty profile on each content creation; fields are filled only as the user
        // edits or as results come back.
        mUserProfile = new UserProfile();

        mAvatarImg = (ImageView) findViewById(R.id.complete_tutorial_avatar);
        mAvatarImg.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The dialog is built further down in this method, so it already exists by the
                // time a click can arrive.
                mAddDialog.show();
            }
        });

        mNicknameText = (EditText) findViewById(R.id.complete_tutorial_name);
        mNicknameText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // onTextChanged gets the whole current text, so the profile mirrors the field,
                // including an empty string after clearing.
                mUserProfile.setNickname(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        mMaleBtn = findViewById(R.id.complete_tutorial_gender_male);
        mMaleBtn.setOnClickListener(mOnBtnClick);
        mFemaleBtn = findViewById(R.id.complete_tutorial_gender_female);
        mFemaleBtn.setOnClickListener(mOnBtnClick);

        mAgeText = (EditText) findViewById(R.id.complete_tutorial_age);
        mAgeText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try
                {
                    // Integer.valueOf throws on empty or non-numeric text, for example after the
                    // field is cleared. The exception is only logged and the last stored date of
                    // birth stays; an error from StringUtil.age2Dob is handled the same way.
                    int dob = StringUtil.age2Dob(Integer.valueOf(s.toString()));
                    mUserProfile.setDob(dob);
                }catch (Exception e)
                {
                    Logger.d(tag, e.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        mCountryBtn = (Button) findViewById(R.id.complete_tutorial_country_btn);
        mCountryBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(CompleteProfileActivity.this, CountryActivity.class);
                // The chosen country comes back in onActivityResult under REQUEST_COUNTRY, which
                // is the only place the profile's country is set.
                startActivityForResult(intent, REQUEST_COUNTRY);
            }
        });

        mCityText = (EditText) findViewById(R.id.complete_tutorial_city);
        mCityText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // This also fires when the city result calls setText, keeping field and profile in
                // step.
                mUserProfile.setCity(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        mTeachBtnEN = findViewById(R.id.complete_tutorial_teach_en);
        mTeachBtnEN.setOnClickListener(mOnBtnClick);

        mTeachBtnZH = findViewById(R.id.complete_tutorial_teach_zh);
        mTeachBtnZH.setOnClickListener(mOnBtnClick);

        mLearnBtnEN = findViewById(R.id.complete_tutorial_learn_en);
        mLearnBtnEN.setOnClickListener(mOnBtnClick);

        mLearnBtnZH = findViewById(R.id.complete_tutorial_learn_zh);
        mLearnBtnZH.setOnClickListener(mOnBtnClick);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.complete_profile_avatar_title);
        // Item clicks go to mOnDialogClick, which dispatches on the item index.
        builder.setItems(R.array.avatar_photo_method, mOnDialogClick);
        mAddDialog = builder.create();

        //获取地理位置
        IntentFilter filter = new IntentFilter();
        filter.addAction("LOCATION");
        // The receiver listens for the LOCATION action and is unregistered in onDestroy, so these
        // two calls must stay paired.
        CompatUtil.registerReceiverNotExported(this, mLocationReceiver, filter);

        try {
            // init runs before getLocation; results arrive later through mLocationReceiver. Any
            // failure here is only logged, leaving latitude and longitude unset.
            LocationController.init(this);
            LocationController.getLocation(this);
        } catch (Exception e) {
            e.toString();
            Logger.d(tag, e.toString());
        }

    }

    @Override
    protected void onCreateActionBar()
    {
        super.onCreateActionBar();

        actionTitleText.setText(R.string.complete_profile_title);

        actionRightBtn.setVisibility(View.VISIBLE);
        actionRightBtn.setEnabled(true);
        actionRightBtn.setText(R.string.ok);
        actionRightBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Nothing is saved or opened when validation fails; verifyCompleted has already
                // shown the reason.
                if (verifyCompleted() == true)
                {
                    // This must run after validation and before the request is built, since it
                    // sets the avatar path when only a built-in avatar was chosen.
                    getRandomAvatarPath();

                    Request request = new Request();
                    request.setData(mUserProfile);

                    doCommand(CommandID.SAVE_TEMP_ACCOUNT_PROFILE, request);

                    // This activity is not finished, so going back from LoginActivity returns here
                    // with the entered values still in place.
                    Intent intent = new Intent(CompleteProfileActivity.this, LoginActivity.class);
                    intent.putExtra("register", true);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Clears the tutorial learn cache through TutorialUtil before the default back handling.
        TutorialUtil.clearLearnCache();
        super.onBackPressed();
    }

    private boolean verifyCompleted()
    {
        // Checks run in a fixed order and only the first failure is reported. For example, with an
        // empty nickname and no gender chosen, the user sees only the nickname message. A resId of
        // zero means every check passed.
        boolean result = true;

        int resId = 0;

        // An avatar counts as present if a cropped photo path is set or one of the two built-in
        // avatars is chosen.
        if (mUserProfile.getAvatar() == null && mRandomAvatar != RANDOM_AVATAR_FEMALE
                && mRandomAvatar != RANDOM_AVATAR_MALE)
        {
            resId = R.string.complete_profile_require_avatar;
        } else if (StringUtil.isEmpty(mUserProfile.getNickname()) == true)
        {
            resId = R.string.complete_profile_require_nickname;
        } else if (mMaleBtn.isSelected() == false && mFemaleBtn.isSelected() == false)
        {
            resId = R.string.complete_profile_require_gender;
        } else if (StringUtil.verifyAge(mUserProfile.getDob()) == false)
        {
            // Age is judged by StringUtil.verifyAge on the stored date of birth, so an unparsable
            // age field is checked against whatever value was last parsed.
            resId = R.string.complete_profile_require_age;
        } else if (StringUtil.isEmpty(mUserProfile.getCountry()) == true)
        {
            resId = R.string.complete_profile_require_country;
        } else if (mLearnBtnEN.isSelected() == false && mLearnBtnZH.isSelected() == false)
        {
            resId = R.string.complete_profile_require_learn;
        } else if (mTeachBtnEN.isSelected() == false && mTeachBtnZH.isSelected() == false)
        {
            resId = R.string.complete_profile_require_teach;
        }

        if (resId != 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(resId).setPositiveButton(R.string.ok, null);
            mDialog = builder.create();
            mDialog.show();
            result = false;
        }

        return result;
    }

    private void getRandomAvatarPath()
    {
        // A non-null avatar is a cropped photo path and is kept. After verifyCompleted has passed,
        // a null avatar here means a built-in avatar was chosen.
        if (mUserProfile.getAvatar() == null)
        {
            Bitmap bitmap = null;
            if (mRandomAvatar == RANDOM_AVATAR_FEMALE)
            {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_avatar_female);
            } else if (mRandomAvatar == RANDOM_AVATAR_MALE)
            {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_avatar_male);
            }
            // The built-in avatar is saved as a PNG (isJPG is false), and the path CacheUtil
            // returns becomes the profile's avatar.
            String fileName = getPhotoFileName(false);
            String filePath = CacheUtil.cacheDirectlyInCacheDir(bitmap, fileName,
                    "image");
            mUserProfile.setAvatar(filePath);
        }
    }

    private ArrayList<LanguageProfile> removeLanguage(ArrayList<LanguageProfile> srcList,
            String language)
    {
        // A null list or language returns the input unchanged.
        if (srcList == null || language == null)
        {
            return srcList;
        }

        if (srcList != null)
        {
            for (LanguageProfile lp : srcList)
            {
                if (lp.getLanguage().equals(language))
                {
                    // The break right after removal is required, because continuing a for-each
                    // loop after removing from an ArrayList throws
                    // ConcurrentModificationException. Only the first matching entry is removed.
                    srcList.remove(lp);
                    break;
                }
            }
        }

        return srcList;
    }

    private ArrayList<LanguageProfile> addLanguage(ArrayList<LanguageProfile> srcList,
            String language)
    {
        if (language == null)
        {
            return null;
        }

        // Duplicates are not added: a language already present leaves the list unchanged. A null
        // list is replaced by a new one, which the caller stores back on the profile.
        boolean contains = false;
        if (srcList != null)
        {
            for (LanguageProfile lp : srcList)
            {
                if (lp.getLanguage().equals(language))
                {
                    contains = true;
                    break;
                }
            }
        } else
        {
            srcList = new ArrayList<LanguageProfile>();
        }
        if (contains == false)
        {
            LanguageProfile languageProfile = new LanguageProfile();
            languageProfile.setLanguage(language);
            srcList.add(languageProfile);
        }

        return srcList;
    }

    private void takePhoto()
    {
        try
        {
            // Any exception while locating the image directory shows an error dialog and returns
            // before the camera is launched.
            capturedPhoto = new File(CacheUtil.getExternalImgDir(), getPhotoFileName(true));
        } catch (Exception e)
        {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.take_photo_error).setPositiveButton(R.string.ok, null);
            mDialog = builder.create();
            mDialog.show();
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app that handles image capture, the method does nothing further.
        if (intent.resolveActivity(getPackageManager()) != null)
        {
            Uri uri = Uri.fromFile(capturedPhoto);
            // The camera writes the full-size image to capturedPhoto instead of returning only a
            // thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            Logger.d(tag, "startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);");
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private String getPhotoFileName(boolean isJPG)
    {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal text, so names are IMG_ followed by eight date digits, an
        // underscore and six time digits. Two calls in the same second give the same name, and the
        // default locale and time zone are used.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");

        return isJPG ? dateFormat.format(date) + ".jpg" : dateFormat.format(date) + ".png";
    }

    private void selectPhoto()
    {
        // Crop.pickImage starts an image picker whose result returns with Crop.REQUEST_PICK.
        Crop.pickImage(this);
    }

    private void selectDefaultAvatar()
    {
        Intent intent = new Intent(this, SelectRandomAvatarActivity.class);
        // Passes the current choice, -1 if none, as the "selected" extra.
        intent.putExtra("selected", mRandomAvatar);
        startActivityForResult(intent, REQUEST_RANDOM_AVATAR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Every result from the activities started here is dispatched on requestCode; a result
        // other than RESULT_OK changes nothing, apart from the crop error case.
        switch (requestCode)
        {
        case REQUEST_COUNTRY:
            if (resultCode == RESULT_OK)
            {
                // A null or empty country leaves the previous value in place.
                String country = data.getStringExtra("country");
                if (country != null && country.length() > 0)
                {
                    mCountryBtn.setText(country);
                    mUserProfile.setCountry(country);
                }
            }
            break;
        case REQUEST_CITY:
            if (resultCode == RESULT_OK)
            {
                String city = data.getStringExtra("city");
                if (city != null && city.length() > 0)
                {
                    // setText also fires the city watcher, which writes the same value into the
                    // profile.
                    mCityText.setText(city);
                    mUserProfile.setCity(city);
                }
            }
            break;
        case REQUEST_IMAGE_CAPTURE:
            if (resultCode == RESULT_OK)
            {
                // capture photo from camera
                if (data != null && data.getData() != null)
                {
                    // Camera apps given EXTRA_OUTPUT commonly return no data URI, so the file
                    // chosen in takePhoto is the fallback source for cropping.
                    enterCropPhotoView(data.getData());
                } else
                {
                    if (capturedPhoto != null)
                    {
                        Uri uri = Uri.fromFile(capturedPhoto);
                        enterCropPhotoView(uri);
                    }
                }
                break;
            }
            break;
        case Crop.REQUEST_PICK:
            // image picked through Crop.pickImage
            if (resultCode == RESULT_OK && data != null)
            {
                enterCropPhotoView(data.getData());
            }
            break;
        case Crop.REQUEST_CROP:
            // result of the Crop activity
            if (resultCode == RESULT_OK)
            {
                // The crop output is the file URI chosen in enterCropPhotoView, so its path names
                // a local file.
                Uri uri = Crop.getOutput(data);
                File file = new File(uri.getPath());
                String filePath = file.getAbsolutePath();

                replacePhoto(filePath);
            } else if (resultCode == 404)
            {
                Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
            }
            break;
        case REQUEST_RANDOM_AVATAR:
            if (resultCode == RESULT_OK)
            {
                // Choosing a built-in avatar clears any cropped photo path, and
                // getRandomAvatarPath later turns the choice into a file. Any other returned value
                // overwrites mRandomAvatar but leaves the view and profile as they were.
                mRandomAvatar = data.getIntExtra("avatar", -1);
                if (mRandomAvatar == RANDOM_AVATAR_FEMALE)
                {
                    mUserProfile.setAvatar(null);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.img_avatar_female);
                    mAvatarImg.setImageBitmap(bitmap);
                } else if (mRandomAvatar == RANDOM_AVATAR_MALE)
                {
                    mUserProfile.setAvatar(null);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.img_avatar_male);
                    mAvatarImg.setImageBitmap(bitmap);
                }
            }
            break;

        default:
            break;
        }
    }

    private void enterCropPhotoView(Uri uri)
    {
        File croppedFile = null;
        try
        {
            // Each crop gets its own timestamped JPG in the external image directory, and a
            // failure shows the same error dialog as takePhoto.
            croppedFile = new File(CacheUtil.getExternalImgDir(), getPhotoFileName(true));
        } catch (Exception e)
        {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.take_photo_error).setPositiveButton(R.string.ok, null);
            mDialog = builder.create();
            mDialog.show();
            return;
        }

        Uri outputUri = Uri.fromFile(croppedFile);

        // asSquare forces a 1:1 crop, and the result comes back under Crop.REQUEST_CROP.
        new Crop(uri).output(outputUri).asSquare().start(this);
    }

    private void replacePhoto(String filePath)
    {
        // The profile stores the full cropped file; only the on-screen preview is downsampled.
        mUserProfile.setAvatar(filePath);

        int photoSize = getResources().getDimensionPixelSize(R.dimen.complete_profile_avatar_size);
        BitmapFactory.Options option = new BitmapFactory.Options();

        // The first pass reads only the image dimensions, without allocating pixels.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, option);
        int sample = 1;
        // The sample size doubles while both halved dimensions still reach photoSize. Example: for
        // a 1600x1200 image with photoSize 200, it goes from 1 to 2 (800x600) to 4 (400x300). It
        // stops at 4 because 1200/8 = 150 is below 200, so the preview decodes at 400x300, with
        // neither side below photoSize.
        while (option.outWidth / (sample * 2) >= photoSize
                && option.outHeight / (sample * 2) >= photoSize)
        {
            sample *= 2;
        }
        option.inSampleSize = sample;
        option.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, option);

        mAvatarImg.setImageBitmap(bitmap);

        // Stored in slot 0, so the previous preview is recycled and this one is released in
        // onDestroy.
        cacheBitMap(bitmap, 0);
    }

    private void cacheBitMap(Bitmap bitmap, int location)
    {
        if (mBitmapMap == null)
        {
            mBitmapMap = new HashMap<Integer, Bitmap>();
        }
        // The bitmap already in the slot is recycled before the new one takes its place, so each
        // slot holds at most one live bitmap.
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

    public void recycleBitmaps()
    {
        if (mBitmapMap != null)
        {
            // Recycles every stored bitmap, then drops the map; a later cacheBitMap call would
            // start a new one.
            Iterator<Map.Entry<Integer, Bitmap>> iter = mBitmapMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<Integer, Bitmap> entry = iter.next();
                Bitmap bitmap = entry.getValue();
                if (bitmap != null)
                {
                    bitmap.recycle();
                }
            }
            mBitmapMap = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Runs after the base teardown and also removes the receiver registered in
        // onCreateContent.
        recycleBitmaps();
        unregisterReceiver(mLocationReceiver);
    }

    //自动定位
    private BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a code of getLocation changes the profile; getLocationName and error payloads
            // are only logged, and any other code is ignored.
            String code = intent.getStringExtra("code");

            if (code == null) {
                return;
            }

            if (code.equals("getLocation")) {//获取当前经纬度
                String level = intent.getStringExtra("level");
                Logger.d(tag, "getLocation: " + level);

                //解析经纬度
                parseLocationJSON(level);

            } else if (code.equals("getLocationName")) {
                String level = intent.getStringExtra("level");
                Logger.d(tag, "getLocationName: " + level);

            } else if (code.equals("error")) {
                String level = intent.getStringExtra("level");
                Logger.d(tag, "error: " + level);
            }
        }
    };

    //解析GPS信息
    private void parseLocationJSON(String level)
    {
        // The payload is expected to look like {"data":{"lat":...,"long":...}}, and without a data
        // object nothing changes. A missing or non-numeric lat or long throws before either setter
        // runs, so this method sets both coordinates or neither.
        try {
            JSONObject obj = new JSONObject(level);
            if (obj.has("data"))
            {
                JSONObject data = obj.getJSONObject("data");
                Double latitude = data.getDouble("lat");
                Double longitude = data.getDouble("long");

                mUserProfile.setLongitude(longitude);
                mUserProfile.setLatitude(latitude);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
