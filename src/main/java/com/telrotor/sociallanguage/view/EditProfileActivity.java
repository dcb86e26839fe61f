/*
 * Lets the user edit a profile received in the launch intent's "userProfile" extra and send the
 * changes to the server. Photos appear in a horizontal list: the avatar is always at position 0,
 * an "add" tile at position 1, and the saved photos follow. Text fields are validated when they
 * lose focus and again on save. Country, city, random avatar, camera, gallery and crop screens
 * report back through onActivityResult. Photo changes are kept as a list of DELETE and EDIT
 * actions, and a voice intro can be recorded and played back. On save, the profile, the actions,
 * any new avatar file and any new recording go out as one SubmitProfileParam, and the result comes
 * back through onSuccess or onError.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telrotor.sl.recAndAmr.AudioPlayManager;
import com.telrotor.sl.recAndAmr.RecAmrResultData;
import com.telrotor.sl.recAndAmr.RecognizerManager;
import com.telrotor.sociallanguage.command.param.SubmitProfileParam;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.utils.CacheUtil;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.IOUtil;
import com.telrotor.sociallanguage.utils.PhotoComparator;
import com.telrotor.sociallanguage.utils.RecognizeUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.view.base.MaskImageView;
import com.telrotor.sociallanguage.view.base.RecordButton;
import com.telrotor.sociallanguage.vo.Photo;
import com.telrotor.sociallanguage.vo.PhotoAction;
import com.telrotor.sociallanguage.vo.UserProfile;
import com.soundcloud.android.crop.Crop;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.AdapterView.OnItemClickListener;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class EditProfileActivity extends BaseActivity {
	
	/**
	 * Marks the list entry that acts as the add button rather than a real photo. onItemClick,
	 * getView and replacePhoto all compare against it with equals.
	 */
	private static final String ADD_PHOTO_TAG = "add";

	/**
	 * mState always holds one of these three values. The record and play listeners, the recognizer
	 * handler and onBackPressed read it to decide what to stop or start.
	 */
	private static final int STATE_IDEL = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_RECORDING = 2;
	
	
	/**
	 * Set as the Request tag and read back from Response.getTag() in onSuccess and onError, so
	 * each reply can be matched to the command that caused it.
	 */
	private static final int CMD_SUBMIT_PROFILE = 0;
	private static final int CMD_LOAD_AUDIO = 1;
	
	/**
	 * onActivityResult builds the path as this prefix plus 0 or 1, for example "RANDOM_1" for
	 * male. getView and onSave detect it with contains and decode a built-in drawable instead of
	 * reading a file.
	 */
	public static final String RANDOM_AVATAR_PATH_TAG = "RANDOM_";	//avatar path start with "RANDOM_" present it's random avatar

	/**
	 * A fraction of the screen height, used both for the list height and for the side of each
	 * square tile. For example, a 1920 px tall screen gives (int)(0.15 * 1920) = 288 px.
	 */
	private static final float PHOTO_LIST_HEIGHT = (float) 0.15;
	
	/**
	 * Passed to RecognizerManager as the recording limit when recording starts.
	 */
	private static final int RECORD_TIME_OUT = 10*1000;
	
	/**
	 * Request codes for startActivityForResult, routed in onActivityResult. Gallery picks and
	 * crops come back under the Crop library's own REQUEST_PICK and REQUEST_CROP codes.
	 */
	private static final int REQUEST_COUNTRY = 0;
	private static final int REQUEST_CITY = 1;
	private static final int REQUEST_IMAGE_CAPTURE = 2;
	private static final int REQUEST_IMAGE_SELECT = 3;
	private static final int REQUEST_IMAGE_CROP = 4;
	private static final int REQUEST_RANDOM_AVATAR = 5;
	
	private static final int CROP_IMG_SIZE = 300;
	
	/**
	 * The working copy that the save methods, the gender listener and onActivityResult change in
	 * place. It is sent whole as param.userProfile.
	 */
	private UserProfile mUserProfile = null;
	
	private TextView mSaveBtn = null;
	
	private HListView mPhotoListView = null;
	private PhotoAdapter mPhotoAdapter = null;
	private AQuery aq = null;
	
	private EditText mNameEditText = null;
	private Button mMaleBtn = null;
	private Button mFemaleBtn = null; 
	private EditText mAgeEditText = null;
	private Button mCountryBtn = null;
	private Button mCityBtn = null;
	private EditText mBioEditText = null;
	
	private RecordButton mRecordBtn = null;
	private ImageButton mPlayBtn = null;
	
	private Dialog mAvatarDialog = null;
	private Dialog mDeleteDialog = null;	
	private Dialog mAddDialog = null;
	private Dialog mDialog = null;
	
	/**
	 * Index 0 is the avatar, index 1 is the add tile, and real photos start at index 2. The
	 * adapter holds this same list, so every change here is followed by notifyDataSetChanged.
	 */
	private List<Photo> mPhotoList = null;
	/**
	 * Local path of the existing intro audio, filled from the LOAD_AUDIO_FILES reply. It is used
	 * only for playback and is not submitted.
	 */
	private String mSelfIntro = null;
	/**
	 * Created lazily on the first delete or edit. It stays null when no photo changed and is
	 * submitted as it is.
	 */
	private List<PhotoAction> mActionList;
	
	/**
	 * Path of a new recording, set by the "recorded" message. Playback prefers it over mSelfIntro,
	 * and it is submitted as selfIntro, so null means no new recording.
	 */
	private String mRecordPath = null;
	private int mState = STATE_IDEL;
	
	public static final int RANDOM_AVATAR_FEMALE = 0;
	public static final int RANDOM_AVATAR_MALE = 1;
	/**
	 * Stays -1 until SelectRandomAvatarActivity returns 0 or 1. getView and onSave use it to
	 * choose the female or male drawable.
	 */
	private int mRandomAvatar = -1;
	
	/**
	 * The last clicked list position. The delete choice and the crop result both read it later, so
	 * it must not change while the camera, gallery or crop screens are open.
	 */
	private int mSelectedPhotoIndex = -1;
	
	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(tag, "onCreateContent");
		setContentView(R.layout.edit_profile);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);// set display audio's sound
		
		Intent intent = getIntent();
		// Intent.getExtras() returns null when the intent carries no extras, so callers must
		// always start this screen with a bundle. A bundle without a profile falls back to an
		// empty profile that has the user's own id.
		mUserProfile = (UserProfile) intent.getExtras().getSerializable("userProfile");

		
		if(mUserProfile == null) {
			mUserProfile = new UserProfile();
			mUserProfile.setUserId(ModelUtil.getMyUserId());
		}
		
		mPhotoListView = (HListView) findViewById(R.id.edit_photo_list);
		// Starts with no list; updateProfileUI fills it through setList.
		mPhotoAdapter = new PhotoAdapter(this, null);
		mPhotoListView.setAdapter(mPhotoAdapter);
		mPhotoListView.setOnItemClickListener(mOnItemClickListener);
		
		mNameEditText = (EditText) findViewById(R.id.edit_name);
		// Leaving the name field validates it. An empty name brings up a hint and restores the
		// last stored nickname.
		mNameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					saveNickname();
				}
			}

			
		});
		mMaleBtn = (Button) findViewById(R.id.edit_gender_male_btn);
		mMaleBtn.setOnClickListener(mOnGenderClickListener);
		mFemaleBtn = (Button) findViewById(R.id.edit_gender_female_btn);
		mFemaleBtn.setOnClickListener(mOnGenderClickListener);
		
		mAgeEditText = (EditText) findViewById(R.id.edit_age);
		mAgeEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					saveAge();
				}
			}
		});
		
		mCountryBtn = (Button) findViewById(R.id.edit_country_btn);
		mCountryBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditProfileActivity.this, CountryActivity.class);
				startActivityForResult(intent, REQUEST_COUNTRY);
			}
		});
		
		mCityBtn = (Button) findViewById(R.id.edit_city_btn);
		mCityBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditProfileActivity.this, CityActivity.class);
				if(mCityBtn.getText() != null) {
					intent.putExtra("city", mCityBtn.getText().toString());
				}
				startActivityForResult(intent, REQUEST_CITY);
			}
		});
		
		mBioEditText = (EditText) findViewById(R.id.edit_bio);
		// Unlike name and age, the bio is copied into the profile on every focus change, both
		// gaining and losing, with no check.
		mBioEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				saveBio();				
			}
		});

		mRecordBtn = (RecordButton) findViewById(R.id.edit_record_btn);
		// The handler passes sqrt(volume) to the meter, so a raw level of 5000 fills it. For
		// example, a level of 1250 gives about 35.4 of the 70.7 maximum, which is half.
		mRecordBtn.setMaxVolume(Math.sqrt(5000));
		mRecordBtn.setVolume(0);
		mRecordBtn.setOnClickListener(mOnRecordClickListenner);
		
		mPlayBtn = (ImageButton) findViewById(R.id.edit_play_btn);
		mPlayBtn.setOnClickListener(mOnPlayClickListener);
		
		// Must run after every view above is bound, because it writes into each of them.
		updateProfileUI();
		
		// Loads asynchronously; the reply arrives in onSuccess tagged CMD_LOAD_AUDIO and reveals
		// the play button.
		loadIntroAudio();
	}
	
	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		String title = getResources().getString(R.string.edit_profile);
		actionTitleText.setText(title);
		
		actionRightBtn.setText(R.string.save);
		actionRightBtn.setVisibility(View.VISIBLE);
		actionRightBtn.setEnabled(true);	
		// Kept so the submit callbacks can restore the "save" text and re-enable it after the
		// "sending" state.
		mSaveBtn = actionRightBtn;
		mSaveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSave();				
			}	
		});
	}
	
	/**
	 * Sends the intro URL as a one-element list. The reply's data is a list whose first entry
	 * becomes mSelfIntro. Nothing is requested when the profile has no intro.
	 */
	private void loadIntroAudio() {
		if(mUserProfile != null) {
			String introURL = mUserProfile.getIntro();
			if(!StringUtil.isEmpty(introURL)) {
				Request request = new Request();
				request.setTag(CMD_LOAD_AUDIO);
				List<String> audioFiles = new ArrayList<String>();
				audioFiles.add(introURL);
				request.setData(audioFiles);
				doCommand(CommandID.LOAD_AUDIO_FILES, request);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Frees only the bitmaps the adapter decoded from local files; images loaded through
		// AQuery are not in its map.
		super.onDestroy();
		if(mPhotoAdapter != null) {
			mPhotoAdapter.recycleBitmaps();
		}
		mRecordBtn.clearBitmapCache();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()){
		case android.R.id.home:
			onBackPressed();
			handled = true;
		    break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}		
		return handled;
	}
	
	/**
	 * Chooses a dialog by what was tapped: position 0 opens the avatar dialog, the add tile opens
	 * the add dialog, and any other photo opens the delete dialog. Each dialog is built once and
	 * reused, which lets mOnDialogClick tell them apart by identity.
	 */
	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Stored before any dialog opens because the dialog choice and the later crop result
			// both act on this position.
			mSelectedPhotoIndex = position;
			
			Photo photo = mPhotoList.get(position);
			String url = photo.url;
			if(position == 0) {
				if(mAvatarDialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
					builder.setTitle(R.string.edit_photo_title_avatar);
					builder.setItems(R.array.avatar_photo_method, mOnDialogClick);
					mAvatarDialog = builder.create();
				} 
				mAvatarDialog.setCanceledOnTouchOutside(false);
				mAvatarDialog.show();				
			} else if(url != null && url.equals(ADD_PHOTO_TAG)) {
				if(mAddDialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
					builder.setTitle(R.string.edit_photo_title_add);
					builder.setItems(R.array.edit_photo_add, mOnDialogClick);
					mAddDialog = builder.create();
				}
				mAddDialog.setCanceledOnTouchOutside(false);
				mAddDialog.show();
			} else {
				if(mDeleteDialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
					builder.setTitle(R.string.edit_photo_title_delete);
					builder.setItems(R.array.edit_photo_delete, mOnDialogClick);
					mDeleteDialog = builder.create();
				}
				mDeleteDialog.setCanceledOnTouchOutside(false);
				mDeleteDialog.show();
			}
		}
		
	};
	/**
	 * "which" is the index of the chosen item in the dialog's string array. The avatar and add
	 * dialogs share take-photo and select-photo. In the delete dialog only item 0 does anything;
	 * other items just close it.
	 */
	private DialogInterface.OnClickListener mOnDialogClick = new DialogInterface.OnClickListener() {
		 
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(dialog == mAvatarDialog) {
            	if(which == 0) {	//Take photo
            		takePhoto();
            	} else if(which == 1) {	//Select photo
            		selectPhoto();
            	}
            } else if(dialog == mDeleteDialog) {
            	if(which == 0) {	//Delete photo
            		deletePhoto(mSelectedPhotoIndex);
            	}
            } else if(dialog == mAddDialog) {
            	if(which == 0) {	//Take photo
            		takePhoto();
            	} else if(which == 1) {	//Select photo
            		selectPhoto();
            	}
            }
        }
    };
	
	/**
	 * Builds the list tiles. The avatar at position 0 uses a masked view, and every other position
	 * uses a plain ImageView. Locally decoded bitmaps are kept so they can be recycled when the
	 * screen is destroyed.
	 */
	class PhotoAdapter extends BaseAdapter {	
		private Context mContext;
		private List<Photo> mList;
		private Bitmap preset = null;
		
		/**
		 * Locally decoded bitmaps keyed by list position, created on first use and freed by
		 * recycleBitmaps.
		 */
		private Map<Integer, Bitmap> mBitmapMap;
		
		private static final int PHOTO_PADDING = 2;	//dp
		
		public PhotoAdapter(Context context, List<Photo> list) {
			mContext = context;
			mList = list;	
			// Decoded once and shown as the placeholder while network photos load.
			preset = BitmapFactory.decodeResource(getResources(), R.drawable.img_default);
		}
		
		public void setList(List<Photo> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for positions past the end. getView dereferences the result, so it
			// relies on positions coming from getCount.
			return mList != null && position < mList.size() ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int screenHeight = DeviceUtil.screenHeight();
			int photoSize = (int) (PHOTO_LIST_HEIGHT * screenHeight);
		    
			// A recycled view is dropped whenever it may be the wrong kind for this position, and
			// a new view of the right kind is made.
			if(convertView == null 
					|| ((convertView instanceof ImageView) && position == 0)
					|| ((convertView instanceof MaskImageView) && position != 0) ) {	//convertView is not suitable to reuse
				// A discarded masked view has its cached bitmaps cleared before it is replaced.
				if(convertView != null && (convertView instanceof MaskImageView)) {
					((MaskImageView)convertView).clearBitmapCache();
				}
				if(position == 0) {
					convertView = new MaskImageView(mContext);
					((MaskImageView)convertView).setMask(R.drawable.mask_avatar);
					((MaskImageView)convertView).setDefaultSrc(R.drawable.portrait_user);
				} else {
					convertView = new ImageView(mContext);
				}
				int padding = DeviceUtil.dip2px(PHOTO_PADDING);
				convertView.setPadding(padding, padding, padding, padding);
				AbsHListView.LayoutParams lp = new AbsHListView.LayoutParams(photoSize, photoSize);
				convertView.setLayoutParams(lp);
				// Each view gets its own AQuery, stored as the tag so rebinding reuses it instead
				// of creating another.
				AQuery aq = new AQuery(convertView);
				
				convertView.setTag(aq);
			}
			
			Photo photo = (Photo) getItem(position);
			String url = photo.url;
			
			AQuery aq = (AQuery) convertView.getTag();
			// The avatar URL chooses one of four sources: a network URL loaded through AQuery, the
			// random-avatar tag mapped to a drawable, a local file decoded at tile size, or an
			// empty value shown as the take-photo image.
			if(position == 0) {
				if(url != null && url.length() > 0) {
					if(StringUtil.isURL(url)) {
						// The callback puts the downloaded bitmap straight into the view;
						// R.drawable.img_default is the fallback image.
						aq.id(convertView).image(url, false, false, 0, R.drawable.img_default, new BitmapAjaxCallback() {
							@Override
				    		protected void callback(String url, ImageView iv, Bitmap bm,
				    				AjaxStatus status) {
				    			iv.setImageBitmap(bm);
				    		} 
						});
					} else if(url.contains(RANDOM_AVATAR_PATH_TAG)) {
						Bitmap bitmap = null;
						if(mRandomAvatar == RANDOM_AVATAR_FEMALE) {
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_avatar_female);
						} else if(mRandomAvatar == RANDOM_AVATAR_MALE) {
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_avatar_male);
						}
						((MaskImageView) convertView).setImageBitmap(bitmap);
					} else {
    					//local photo not uploaded yet, so we should show local photo but not use network path url
						Bitmap rotateBitmap = getNativePhotoBitmap(url, photoSize);
						if(rotateBitmap != null) {
							((MaskImageView) convertView).setImageBitmap(rotateBitmap);
							cacheBitMap(rotateBitmap, position);	//cache the bitmap for later reuse
						}
					}	
				} else {
					Bitmap editBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_take_photo);
					((MaskImageView) convertView).setImageBitmap(editBitmap);
				}
			} else {
			    // The add tile always shows the add-photo drawable.
			    if(url != null && url.equals(ADD_PHOTO_TAG)) {
			    	Bitmap addBmp = BitmapFactory.decodeResource(getResources(), R.drawable.btn_add_photo);
			    	aq.id(convertView).image(addBmp, 1.0F);
			    } else {
			    	if(StringUtil.isURL(url)) {
			    		// A network photo shows the preset bitmap until it loads, then fades in.
			    		aq.id(convertView).image(url, true, true, 0, 0, preset, AQuery.FADE_IN_NETWORK, 1.0F); 
			    	} else {
			    		// Any non-URL value is treated as a local file path, as happens after a
			    		// crop, and decoded at tile size.
			    		Bitmap rotateBitmap = getNativePhotoBitmap(url, photoSize);
		    			((ImageView) convertView).setImageBitmap(rotateBitmap);
						cacheBitMap(rotateBitmap, position);	//cache the bitmap for later reuse
					}
			    }
			}		
			return convertView;
		}
		
		/**
		 * Decodes with a power-of-two sample size, then scales and rotates in one createBitmap
		 * call. Example: a 3000x4000 file with a 288 px box samples at 16, decodes to about
		 * 187x250, scales by 288/187 ≈ 1.54 and ends near 288x385. Any exception, including a
		 * failed decode, yields null.
		 */
		private Bitmap getNativePhotoBitmap(String url, int boundBox) {
			Bitmap originBmp = null;
			Bitmap rotateBitmap = null;

			try {							
				int scale = getSampleSize(url, boundBox);	
				
				Options options = new Options();
				options.inSampleSize = scale;
			    originBmp = BitmapFactory.decodeFile(url, options);
			    	
			    int width = originBmp.getWidth();
			    // The factor comes from the width alone and is applied to both axes, so the height
			    // keeps the image's aspect ratio.
			    float sx = (float) boundBox / width;
            	
            	Matrix matrix = new Matrix();
            	if(width != boundBox) {
            		matrix.postScale(sx, sx); 	//长和宽放大缩小的比例	
            	}
            	
            	File file = new File(url);
            	// The EXIF orientation is applied so photos from the camera show upright.
            	int rotation = IOUtil.getExifRotation(file);
            	if(rotation != 0) {
            		matrix.postRotate(rotation);
            	}

            	// Bitmap.createBitmap may return the source object itself when no transform is
            	// needed, which the finally block checks before recycling.
            	rotateBitmap = Bitmap.createBitmap(originBmp, 0, 0, originBmp.getWidth(), originBmp.getHeight(), matrix, true);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The intermediate decode is freed only when a separate result bitmap exists.
				if(rotateBitmap != originBmp && originBmp != null) {
					originBmp.recycle();
				}
			}
				
			return rotateBitmap;
		}
		
		/**
		 * A bounds-only decode reads the dimensions without allocating pixels. The scale doubles
		 * until both sides divided by it fit inside the box, for example 3000 → 1500, 750, 375,
		 * 187 with a box of 288, giving 16. An unreadable file reports negative sizes and gives 1.
		 */
		private int getSampleSize(String path, int boundBox) {
			Options options = new Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);	
			
			int scale = 1;
			int width = options.outHeight;
			int height = options.outWidth;
			
			while (true) {
				if (width / scale > boundBox || height / scale > boundBox) {
					scale *= 2;
				} else {
					break;
				}
			}
			return scale;
		}
		
		/**
		 * A second decode for the same position recycles the earlier bitmap before storing the new
		 * one. Null bitmaps are ignored.
		 */
		private void cacheBitMap(Bitmap bitmap, int location) {
			if(bitmap != null) {
				if(mBitmapMap == null) {
					mBitmapMap = new HashMap<Integer, Bitmap>();
				}
				Bitmap old = mBitmapMap.get(location);
				if(old != null) {	//should never happen here
					old.recycle();
				}
				mBitmapMap.put(location, bitmap);
			}
		}
		
		public void recycleBitmaps() {
			if(mBitmapMap != null) {
				Set<Entry<Integer, Bitmap>> set  = mBitmapMap.entrySet();
				for(Entry<Integer, Bitmap> e : set) {
					Bitmap bitmap = e.getValue();
					if(bitmap != null) {
						bitmap.recycle();
					}
				}
				// Resetting the map to null lets a later cacheBitMap start a fresh map.
				mBitmapMap = null;
			}
		}
	}
	
	/**
	 * The tapped button toggles and the other is cleared. Gender is 0 only when female ends up
	 * selected; otherwise it is 1. For example, tapping a selected female button leaves both
	 * unselected and stores 1.
	 */
	private OnClickListener mOnGenderClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {			
			v.setSelected(!v.isSelected());

			if(v == mMaleBtn) {				//male
				mFemaleBtn.setSelected(false);
			} else {								//female
				mMaleBtn.setSelected(false);
			}
			
			if(mFemaleBtn.isSelected()) {
				mUserProfile.setGender(0);
			} else {
				mUserProfile.setGender(1);
			}
		}
	};
	
	
	
	/**
	 * Rebuilds mPhotoList from the profile and copies each field into its view. It also decides
	 * from the current audio state whether the play button is shown.
	 */
	private void updateProfileUI() {
		mPhotoList = new ArrayList<Photo>();
		
		ArrayList<Photo> photos = mUserProfile.getPhotos();
		if(photos != null && photos.size() > 0) {
			PhotoComparator cmpt = new PhotoComparator();
			Collections.sort(photos, cmpt);
		} else {
			photos = new ArrayList<Photo>();
		}
		
		// Falls back from small to middle to raw avatar URL. If all are empty, the tile shows the
		// take-photo image.
		String avatarURL = mUserProfile.getAvatarSmall();	//try small first
		if(StringUtil.isEmpty(avatarURL)) {
			avatarURL = mUserProfile.getAvatarMiddle();		//try middle second
		} 
		
		if(StringUtil.isEmpty(avatarURL)) {
			avatarURL = mUserProfile.getAvatar();	//try raw third
		}

		int screenHeight = DeviceUtil.screenHeight();
		int photoListHeight = (int) (PHOTO_LIST_HEIGHT * screenHeight);
		mPhotoListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, photoListHeight));
		
		Photo avatarPhoto = new Photo();
		avatarPhoto.url = avatarURL;
		mPhotoList.add(avatarPhoto);
		
		Photo addBtn = new Photo();
		addBtn.url = ADD_PHOTO_TAG;

		mPhotoList.add(addBtn);
		
		// Real photos go after the add tile, in PhotoComparator order.
		if(photos != null && photos.size() > 0) {
			for(Photo photo : photos) {
				mPhotoList.add(photo);
			}
		}

		mPhotoAdapter.setList(mPhotoList);
		
		String name = mUserProfile.getNickname();
		if(!StringUtil.isEmpty(name)) {
			mNameEditText.setText(name);
		}
		
		// Gender 0 means female, matching mOnGenderClickListener.
		if(mUserProfile.getGender() == 0) {
			mFemaleBtn.setSelected(true);
			mMaleBtn.setSelected(false);		
		} else {
			mFemaleBtn.setSelected(false);
			mMaleBtn.setSelected(true);
		}
		
		// Age is shown as derived from the stored dob, and saveAge converts it back.
		int age = StringUtil.dob2Age(mUserProfile.getDob());
		mAgeEditText.setText(""+age);
				
		String country = mUserProfile.getCountry();
		if(!StringUtil.isEmpty(country)) {
			mCountryBtn.setText(country);
		}
		
		String city = mUserProfile.getCity();
		if(!StringUtil.isEmpty(city)) {
			mCityBtn.setText(city);
		}
		
		String bio = mUserProfile.getBio();
		if(bio != null && bio.length()>0) {
			mBioEditText.setText(bio);
		}
		
		// During onCreateContent both values are still null, so the button stays hidden until an
		// intro loads or a recording finishes.
		if((mSelfIntro != null && mSelfIntro.length() > 0) || mRecordPath != null) {
			mPlayBtn.setVisibility(View.VISIBLE);
		} else {
			mPlayBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns whether the name is non-empty so onSave can stop. When it is empty, a hint is shown
	 * and the field is reset to the last stored nickname, if there is one.
	 */
	private boolean saveNickname() {
		boolean legal = isNameLegal();
		if(isNameLegal()) {
			//keep it
			mUserProfile.setNickname(mNameEditText.getText().toString());
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
			String message = getResources().getString(R.string.edit_name_limit_hint);
			builder.setMessage(message).setPositiveButton(R.string.ok, null);
			mDialog = builder.create();
			mDialog.show();
			// progress is the activity's shared progress dialog; it is dismissed so it does not
			// stay over the hint.
			progress.dismiss();	
			if(mUserProfile!=null && mUserProfile.getNickname()!=null){
				mNameEditText.setText(mUserProfile.getNickname());
			}
		}
		return legal;
	}
	
	/**
	 * Integer.valueOf cannot fail here because isAgeLegal has already parsed the same text. On
	 * failure the field is reset from the stored dob.
	 */
	private boolean saveAge() {
		boolean legal = isAgeLegal();
		if(legal) {
			//keep it
			int age = Integer.valueOf(mAgeEditText.getText().toString());
			int dob = StringUtil.age2Dob(age);
			mUserProfile.setDob(dob);		
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
			String message = getResources().getString(R.string.edit_age_limit_hint);
			builder.setMessage(message).setPositiveButton(R.string.ok, null);
			mDialog = builder.create();
			mDialog.show();
			progress.dismiss();
			int dob = mUserProfile.getDob();
			int age = StringUtil.dob2Age(dob);
			mAgeEditText.setText(""+age);
		}
		return legal;
	}
	
	/**
	 * The bio is accepted as it is, so it never blocks onSave.
	 */
	private boolean saveBio() {
		mUserProfile.setBio(mBioEditText.getText().toString());
		return true;
	}
	
	/**
	 * Accepts 13 to 100 inclusive. Text that does not parse leaves the age at 0, so it fails. For
	 * example, "12" and "abc" are rejected, while "13" and "100" pass.
	 */
	private boolean isAgeLegal() {
		boolean legal = true;
		String ageStr = mAgeEditText.getText().toString();
		int age = 0;
		try {
			age = Integer.valueOf(ageStr);
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		
		if(age < 13 || age > 100) {
			legal = false;
		}
		return legal;
	}
	
	private boolean isNameLegal() {
		boolean legal = true;
		String nickName = mNameEditText.getText().toString();
		if(StringUtil.isEmpty(nickName)) {
			legal = false;
		}
		return legal;
	}
	
	/**
	 * The checks run in order and stop at the first failure, so age is checked only after the name
	 * passes. A failure shows its own dialog and nothing is sent.
	 */
	private void onSave() {
		if(saveNickname() && saveAge() && saveBio()) {
			//request server
			mSaveBtn.setText(R.string.sending);
			// Disabled to prevent a second submit until onSuccess or onError re-enables it.
			mSaveBtn.setEnabled(false);
			
			// A random-avatar value is a tag, not a file. The chosen drawable is written to a
			// cache file and that path replaces the tag, so the submit always carries a real file
			// path.
			if(mAvatarModified != null && mAvatarModified.contains(RANDOM_AVATAR_PATH_TAG)) {	//Need cache random avatar to a file and send it to server	
				Bitmap bitmap = null;
				if(mRandomAvatar == RANDOM_AVATAR_FEMALE) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_avatar_female);
		        } else if(mRandomAvatar == RANDOM_AVATAR_MALE) {
		        	bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_avatar_male);
				}
				String fileName = StringUtil.getPhotoFileName(false);
				mAvatarModified = CacheUtil.cacheDirectlyInCacheDir(bitmap, fileName, "image");
			}
	
			String content = getResources().getString(R.string.uploading_audio);
			progress.setMessage(content);	//Show upload audio hint
			progress.show();
			Request request = new Request();
			request.setTag(CMD_SUBMIT_PROFILE);
			SubmitProfileParam param = new SubmitProfileParam();
			
			// Any of these may be null: no photo actions, an unchanged avatar, or no new
			// recording.
			param.actionList = mActionList;
			param.avatar = mAvatarModified;
			param.selfIntro = mRecordPath;
			param.userProfile = mUserProfile;
			
			request.setData(param);
			doCommand(CommandID.SUBMIT_PROFILE, request);
		}
	}
	
	@Override
	public void onError(Response response) {
		super.onError(response);
		Integer tag = (Integer) response.getTag();
		if(tag == CMD_SUBMIT_PROFILE) {
			mSaveBtn.setText(R.string.save);
			mSaveBtn.setEnabled(true);
			
			if(mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
			String message = getResources().getString(R.string.submit_profile_error);
			builder.setMessage(message).setPositiveButton(R.string.ok, null);
			mDialog = builder.create();
			mDialog.show();
		  progress.dismiss();
		}
	}
	
	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);
		Integer tag = (Integer) response.getTag();
		if(tag == CMD_SUBMIT_PROFILE) {
			mSaveBtn.setText(R.string.save);
			mSaveBtn.setEnabled(true);
			
			if(mDialog == null || !mDialog.isShowing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
				String message = getResources().getString(R.string.submit_profile_success);
				builder.setMessage(message).setPositiveButton(R.string.ok, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								onBackPressed();
						   }
						});
				mDialog = builder.create();
				mDialog.show();
			  progress.dismiss();	
			}
		} else if(tag == CMD_LOAD_AUDIO) {
			// Only the first returned file is kept as the playable intro.
			List<String> audios = (List<String>) response.getData();
			if(audios != null && audios.size() > 0) {
				mSelfIntro = audios.get(0);
				if(mSelfIntro != null) {
					mPlayBtn.setVisibility(View.VISIBLE);
					mPlayBtn.setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * The file the camera is asked to write into. It is read back when the camera returns no data
	 * Uri.
	 */
	private File capturedPhoto = null;
	
	/**
	 * The target file is named after the current time inside the external image directory. If that
	 * fails, an error dialog is shown. If no app can handle the capture intent, nothing happens.
	 */
	private void takePhoto() {
		try {
			capturedPhoto = new File(CacheUtil.getExternalImgDir(), getPhotoFileName());
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
			builder.setMessage(R.string.take_photo_error).setPositiveButton(R.string.ok, null);
			mDialog = builder.create();
			mDialog.show();
			progress.dismiss();	
			return;
		}
		//first, send a intent to take photo
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    if (intent.resolveActivity(getPackageManager()) != null) {
	    	Uri uri = Uri.fromFile(capturedPhoto);
	    	// EXTRA_OUTPUT asks the camera app to save the full image to capturedPhoto.
	    	intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	    	Logger.d(tag, "startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);");
	        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
	    }
	}

	/**
	 * Opens the image picker; the result comes back under Crop.REQUEST_PICK and goes on to the
	 * crop screen.
	 */
	private void selectPhoto() {
		try {
			Crop.pickImage(EditProfileActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
			builder.setMessage(R.string.select_photo_error).setPositiveButton(R.string.ok, null);
			mDialog = builder.create();
			mDialog.show();
			progress.dismiss();	
		}
	}
	
	/**
	 * Passes the current choice as "selected". The pick comes back under REQUEST_RANDOM_AVATAR as
	 * the "avatar" extra.
	 */
	private void selectDefaultAvatar() {
	    Intent intent = new Intent(this, SelectRandomAvatarActivity.class);
	    intent.putExtra("selected", mRandomAvatar);
		startActivityForResult(intent, REQUEST_RANDOM_AVATAR);
	}
	
	/**
	 * Index 0, the avatar, is never removed. Taps on the add tile open the add dialog, so only
	 * real photos reach this method. The DELETE action carries the photo's own index and URL so
	 * the server can match it.
	 */
	private void deletePhoto(int index) {
		if(index > 0 && mPhotoList != null && mPhotoList.size() > index) {
			Photo deleted = mPhotoList.remove(index);
			mPhotoAdapter.notifyDataSetChanged();
			if(mActionList == null) {
				mActionList = new ArrayList<PhotoAction>();
			}
			PhotoAction action = new PhotoAction();
			action.index = deleted.index;
			action.url = deleted.url;
			action.action = "DELETE";
			mActionList.add(action);
		}
	}
	
	/**
	 * Produces names such as IMG_yyyyMMdd_HHmmss.jpg from the local time. Two calls within the
	 * same second return the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is read only on RESULT_OK, because a cancelled screen may return no intent.
		switch(requestCode) {
		case REQUEST_COUNTRY:
			if(resultCode == RESULT_OK) {
				String country = data.getStringExtra("country");
				if(country != null && country.length() > 0) {
					mCountryBtn.setText(country);
					mUserProfile.setCountry(country);
				}
			}
			break;
		case REQUEST_CITY:
			if(resultCode == RESULT_OK) {
				String city = data.getStringExtra("city");
				if(city != null && city.length() > 0) {
					mCityBtn.setText(city);
					mUserProfile.setCity(city);
				} else {
					// A city screen that returns an empty value clears the city, unlike the
					// country screen, which keeps the old value.
					mCityBtn.setText("");
					mUserProfile.setCity("");
				}
			}
			break;
		case REQUEST_IMAGE_CAPTURE:
			{
				if (resultCode == RESULT_OK) {
					// Some camera apps return a Uri; otherwise the file named through EXTRA_OUTPUT
					// is cropped.
					if(data != null && data.getData() != null) {
						enterCropPhotoView(data.getData());
						
					} else {
						if(capturedPhoto != null) {
							Uri uri = Uri.fromFile(capturedPhoto);	      	
							
							enterCropPhotoView(uri);
						} else {
							Logger.e(tag, "onActivityResult, cannot get captured photo!");
						}
					}
				}
			}
			break;
		case REQUEST_RANDOM_AVATAR:
			if(resultCode == RESULT_OK) {
				
				// A missing extra yields -1, which matches neither branch and leaves the avatar
				// unchanged.
				mRandomAvatar = data.getIntExtra("avatar", -1);
				
				if(mRandomAvatar == RANDOM_AVATAR_FEMALE) {
					replacePhoto(0, RANDOM_AVATAR_PATH_TAG + RANDOM_AVATAR_FEMALE);
		        } else if(mRandomAvatar == RANDOM_AVATAR_MALE) {
		        	replacePhoto(0, RANDOM_AVATAR_PATH_TAG + RANDOM_AVATAR_MALE);
				}
			}
			break;
		case Crop.REQUEST_CROP:
			{
				if (resultCode == RESULT_OK) {	      	

					// The cropped file goes into the slot that was clicked: the avatar, a photo,
					// or a new photo after the add tile.
					Uri uri = Crop.getOutput(data);
					
					File f = new File(uri.getPath());
					f.length();
					String filePath = f.getAbsolutePath();
					
					replacePhoto(mSelectedPhotoIndex, filePath);
					
				}  else if (resultCode == Crop.RESULT_ERROR) {
		            Toast.makeText(EditProfileActivity.this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
		        }
			}
		    break;
		case Crop.REQUEST_PICK:
			{
				// A picked image goes straight to the crop screen.
				if(resultCode == RESULT_OK && data != null) {
					enterCropPhotoView(data.getData());
				}
			}
			break;
		default:
			break;
		}		
		
	}
		
	/**
	 * Null means the avatar is unchanged. It can hold a random-avatar tag until onSave turns it
	 * into a file.
	 */
	private String mAvatarModified = null;	//If avatar was modified, pass the file path to this parameter
	
	/**
	 * Index 0 replaces the avatar. The add tile inserts a new photo with the next free index. Any
	 * other index swaps the photo's URL. Both photo cases log an EDIT action.
	 */
	private void replacePhoto(int index, String filePath) {
		if(index == 0) {
			mAvatarModified = filePath;		//If avatar was modified, cache the path, it is submitted when user click save button
			Photo oldPhoto = mPhotoList.get(index);
			oldPhoto.url = filePath;
			
			mPhotoAdapter.notifyDataSetChanged();
		} else if(index > 0 && filePath != null && mPhotoList != null && mPhotoList.size() > index) {
			Photo oldPhoto = mPhotoList.get(index);
			if(ADD_PHOTO_TAG.equals(oldPhoto.url)) {// add photo
				// The next index is one past the highest seen. For example, photos with indices 1
				// and 3 plus a logged action with index 4 give a new photo index 5.
				int maxPhotoIndex = getMaxPhotoIndex();
				
				Photo newPhoto = new Photo();
				newPhoto.index = maxPhotoIndex + 1;
				newPhoto.url = filePath;
				
				if(mActionList == null) {
					mActionList = new ArrayList<PhotoAction>();
				}
				PhotoAction action = new PhotoAction();
				action.index = newPhoto.index;
				action.url = newPhoto.url;
				action.action = "EDIT";
				mActionList.add(action);
				
				// Inserting right after the add tile puts the newest photo first among the real
				// photos.
				mPhotoList.add(index + 1, newPhoto);
				
				mPhotoAdapter.notifyDataSetChanged(); 
			} else {
				//edit photo
				
				oldPhoto.url = filePath;
				mPhotoList.set(index, oldPhoto);
				mPhotoAdapter.notifyDataSetChanged();
				
				if(mActionList == null) {
					mActionList = new ArrayList<PhotoAction>();
				}
				PhotoAction action = new PhotoAction();
				action.index = oldPhoto.index;
				action.url = filePath;
				action.action = "EDIT";
				mActionList.add(action);
			}
		} 
	}
	
	/**
	 * Scans the actions as well as the list, so a deleted photo's index, which survives only in
	 * its DELETE action, is never reused. Returns 0 when nothing has a higher index.
	 */
	private int getMaxPhotoIndex() {
		int maxIndex = 0;
		for(Photo photo : mPhotoList) {
			if(photo.index > maxIndex) {
				maxIndex = photo.index;
			}
		}
		if(mActionList != null) {
			for(PhotoAction action : mActionList) {
				if(action.index > maxIndex) {
					maxIndex = action.index;
				}
			}
		}
		return maxIndex;
	}
	
	/**
	 * Starts a square crop of the source image that writes to a new time-named file. The result
	 * returns under Crop.REQUEST_CROP. If the file cannot be created, an error dialog is shown
	 * instead.
	 */
	private void enterCropPhotoView(Uri uri) {
		File croppedFile = null;
		try {
			croppedFile = new File(CacheUtil.getExternalImgDir(), getPhotoFileName());
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
			builder.setMessage(R.string.take_photo_error).setPositiveButton(R.string.ok, null);
			mDialog = builder.create();
			mDialog.show();
			progress.dismiss();	
			return;
		}
		
    	Uri outputUri = Uri.fromFile(croppedFile);
        
        
        new Crop(uri).output(outputUri).asSquare().start(EditProfileActivity.this);
		
	}
	
	/**
	 * Toggles playback. A new recording is played in preference to the loaded intro, and the
	 * sample rate is looked up from the file name.
	 */
	private OnClickListener mOnPlayClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mPlayBtn.isSelected()) {
				//stop
				mPlayBtn.setSelected(false);
				stopPlay();
			} else {
				//play
				if(mRecordPath != null) {
					mPlayBtn.setSelected(true);
					// The name is the text after the last '/'. With no slash, lastIndexOf gives -1
					// and the whole path is used.
					String mp3Name = mRecordPath.substring(mRecordPath.lastIndexOf("/")+1);
					int audioRate = RecognizeUtil.getAudioSamplingRate(mp3Name);
					AudioPlayManager.getInstance().playSound(mRecordPath, audioRate, EditProfileActivity.this, mRecognizeHandler);
					mState = STATE_PLAYING;
				} else if(mSelfIntro != null) {
					mPlayBtn.setSelected(true);
					String mp3Name = mSelfIntro.substring(mSelfIntro.lastIndexOf("/")+1);
					int audioRate = RecognizeUtil.getAudioSamplingRate(mp3Name);
			        AudioPlayManager.getInstance().playSound(mSelfIntro, audioRate, EditProfileActivity.this, mRecognizeHandler);
					mState = STATE_PLAYING;
				}
			}
		}	
	};

	/**
	 * Follows the state machine: idle starts recording, playing stops and then records, and
	 * recording stops. The button's selected state flips after every click.
	 */
	private OnClickListener mOnRecordClickListenner = new OnClickListener() {
		public void onClick(View button) {
			switch(mState) {
			case STATE_IDEL:
				startRecord();
				break;
			case STATE_PLAYING:
				//if playing, stop and record again
				stopPlay();
				startRecord();				
				break;
			case STATE_RECORDING:
				stopRecord(false, true);
				break;
			}
			boolean selected = button.isSelected();
			button.setSelected(!selected);
		}
    };
	
    private void startRecord() {
    	RecognizerManager.getInstance().startRecordWithoutRecognize(RECORD_TIME_OUT, mRecognizeHandler);
        mState = STATE_RECORDING;
        //disable mPlayBtn
        mPlayBtn.setEnabled(false);
    }
    
    /**
     * The click path passes false for unSelectBtn because the click listener flips the button
     * itself. The "recorded" message passes false for stopRecogEngine because the recorder has
     * already finished.
     */
    private void stopRecord(boolean unSelectBtn, boolean stopRecogEngine) {
    	if(unSelectBtn) {
    		mRecordBtn.setSelected(false);
    	}
    	if(stopRecogEngine) {
    		RecognizerManager.getInstance().stop();
    	}
        
        //Enable mPlayBtn
        mPlayBtn.setVisibility(View.VISIBLE);
        mPlayBtn.setEnabled(true);
        
        mState = STATE_IDEL;
    }
    
    private void stopPlay() {
    	mPlayBtn.setSelected(false);
        AudioPlayManager.getInstance().stopPlayback();
        mState = STATE_IDEL;
    }
    
    /**
     * Handles messages from both the recorder and the player; each message carries a
     * RecAmrResultData whose code selects the action.
     */
    private Handler mRecognizeHandler = new Handler() {
    	
    	@Override  
        public void handleMessage(Message msg) {  
    		RecAmrResultData data = (RecAmrResultData) msg.obj;
    		if(data != null) {
   				String code = data.code;
   				String level = data.level;
   				Logger.d(tag, "RecognizeHandler code: "+code+", level: "+level);
           	
   				if(code == "playbackFinished") {
   					mState = STATE_IDEL;
   					mPlayBtn.setSelected(false);
   				} else if(code == "recorded") {
   					Logger.d("handleMessage", level);
   					// For "recorded", level holds '|'-separated fields, and the second field is
   					// the saved file path.
   					String[] levelArray = level.split("\\|");
   					if(levelArray!=null && levelArray.length>=2){
   						mRecordPath = levelArray[1];
   					}
   					stopRecord(true, false);
   					
   					String mp3Name = mRecordPath.substring(mRecordPath.lastIndexOf("/")+1);
					int audioRate = RecognizeUtil.getAudioSamplingRate(mp3Name);
					// A finished recording is played back at once so the user can hear it.
					AudioPlayManager.getInstance().playSound(mRecordPath, audioRate, EditProfileActivity.this, null);
					mState = STATE_PLAYING;
   				} else if(code == "volume") {
   					int volume = Integer.parseInt(level);
   					// The square root matches the meter's sqrt(5000) maximum set in
   					// onCreateContent.
   					mRecordBtn.setVolume(Math.sqrt(volume));
   				}
   			}
    	}  
    }; 
    
    @Override
	public void onBackPressed() {
		if(mState == STATE_PLAYING) {
			stopPlay();
		} else if(mState == STATE_RECORDING) {
			stopRecord(true, true);
		}
		super.onBackPressed();
	}
}
