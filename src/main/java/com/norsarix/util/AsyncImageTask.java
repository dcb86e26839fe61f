/*
 * Loads Drawables from URLs with an in-memory cache keyed by URL. A cached image is returned at
 * once. Otherwise a new thread downloads it, stores it and posts it through a Handler to the
 * caller's callback with the caller's id.
 */
package com.norsarix.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageTask {

	/**
	 * Synchronized because worker threads write entries while loadImage reads them.
	 */
	private Map<String, Drawable> imageMap = Collections.synchronizedMap(new HashMap<String, Drawable>());
	
	public Drawable loadImage(final int id, final String imageUrl, final ImageCallback callback) {
		// A null entry, stored after a failed load, is not a hit, so that URL is fetched again.
		if(imageMap.containsKey(imageUrl)) {
			Drawable bit = imageMap.get(imageUrl);
			if(bit != null) {
				return bit;
			}
		}
		
		// The Handler binds to the calling thread's Looper, so the caller needs one and
		// imageLoaded runs on that thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				callback.imageLoaded((Drawable) message.obj, id);
			}
		};
		
		new Thread() {

			@Override
			public void run() {
				super.run();

				Drawable d = loadImageByUrl(imageUrl);
				imageMap.put(imageUrl, d);
				Message message = handler.obtainMessage(0, d);
				handler.sendMessage(message);
			}
		
		}.start();
		// Null means the image arrives later through the callback.
		return null;
	}
	
	public static Drawable loadImageByUrl(String imageUrl) {
		InputStream iStream = null;
		try {
			URL url = new URL(imageUrl);
			iStream = (InputStream) url.getContent();
			Drawable d = Drawable.createFromStream(iStream, "src");
			return d;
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
		public void imageLoaded(Drawable imgDrawable, int id);
	}

}
