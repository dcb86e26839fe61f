// Stand-in for com.soundcloud.android.crop.Crop (android-crop), which can't be had: picks an image
// through the system picker and crops it, with CropImageActivity, into the output Uri.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class Crop {

	public static final int REQUEST_CROP = 6709;
	public static final int REQUEST_PICK = 9162;
	public static final int RESULT_ERROR = 404;

	static final String EXTRA_SQUARE = "square";
	static final String EXTRA_ERROR = "error";

	private final Intent mIntent = new Intent();

	/** source: the image to crop. */
	public Crop(Uri source) {
		mIntent.setData(source);
	}

	/** Where the cropped JPEG is written. */
	public Crop output(Uri output) {
		mIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	/** Cuts the largest centred square out of the image. */
	public Crop asSquare() {
		mIntent.putExtra(EXTRA_SQUARE, true);
		return this;
	}

	/** Crops; the result comes back to activity's onActivityResult with REQUEST_CROP. */
	public void start(Activity activity) {
		mIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(mIntent, REQUEST_CROP);
	}

	/** Lets the user pick an image; its Uri comes back as the data of a REQUEST_PICK result. */
	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK);
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	public static Throwable getError(Intent result) {
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}
}
