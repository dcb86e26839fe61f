// Stand-in for com.soundcloud.android.crop.CropImageActivity (android-crop), which can't be had:
// no crop frame to drag; it decodes the source Uri, keeps the centred square (or the whole image),
// writes it as a JPEG to the output Uri and finishes with RESULT_OK, or with Crop.RESULT_ERROR
// and the error.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			crop(intent.getData(), output, intent.getBooleanExtra(Crop.EXTRA_SQUARE, false));
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		} catch (Exception e) {
			setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
		}
		finish();
	}

	private void crop(Uri source, Uri output, boolean square) throws IOException {
		if (source == null || output == null) {
			throw new IOException("No source or output image");
		}
		Bitmap bitmap;
		InputStream in = getContentResolver().openInputStream(source);
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			throw new IOException("Not an image: " + source);
		}
		if (square) {
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
					(bitmap.getHeight() - side) / 2, side, side);
		}
		OutputStream out = getContentResolver().openOutputStream(output);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
