/*
 * Downloads one image from a URL on a background thread and shows it in the given ImageView once
 * the task finishes; only params[0] is read as the URL.
 */
package com.norsarix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AsyncImage extends android.os.AsyncTask<String, Integer, Bitmap> {

	private ImageView image;
	
	public AsyncImage(Context context, ImageView image) {
		this.image = image;
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		InputStream iStream = null;
		String imageURL = params[0];
		Log.i("Debug", imageURL);
		try {
			URL url = new URL(imageURL);
			iStream = (InputStream) url.getContent();
			Bitmap bmp = BitmapFactory.decodeStream(iStream);
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (iStream != null)
					iStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reached when opening, reading or decoding the URL throws an exception.
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A null result leaves the view's current image untouched; it comes from a failed fetch or
		// a stream that BitmapFactory cannot decode.
		if(null != result) {
			image.setImageBitmap(result);
		}
		super.onPostExecute(result);
	}

}
