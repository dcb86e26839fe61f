/*
 * Loads Bitmaps from URLs with a synchronized in-memory cache keyed by URL. A cached bitmap is
 * returned directly. Otherwise a new thread downloads and decodes it, caches it and hands it
 * through a Handler to the callback, together with the URL it came from.
 */
package com.norsarix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncTask {

	private Map<String, Bitmap> map = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	
	public Bitmap loadImage(final String imageUrl, final ImageCallback callback) {
		// A failed load caches null, which is skipped here, so the URL is downloaded again on the
		// next call.
		if(map.containsKey(imageUrl)) {
			Bitmap bit = map.get(imageUrl);
			if(bit != null) {
				return bit;
			}
		}
		
		// The Handler uses the calling thread's Looper; the callback runs on that thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				callback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		
		new Thread() {

			@Override
			public void run() {
				super.run();

				Bitmap bit = loadImageByUrl(imageUrl);
				map.put(imageUrl, bit);
				Message message = handler.obtainMessage(0, bit);
				handler.sendMessage(message);
			}
		
		}.start();
		// A null return means the result will arrive through imageLoaded.
		return null;
	}
	
	/**
	 * Returns null when the URL is malformed, the fetch fails or the bytes cannot be decoded.
	 */
	public static Bitmap loadImageByUrl(String imageUrl) {
		InputStream iStream = null;
		try {
			URL url = new URL(imageUrl);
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

		return null;
	}
	
	public interface ImageCallback {
		public void imageLoaded(Bitmap imgBitmap, String imageURL);
	}

}
