// Stand-in for io.rong.message.ImageMessage (RongCloud IM SDK), which can't be had: an image
// message.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.RongIMClient;

public class ImageMessage extends RongIMClient.MessageContent {

	private final Uri uri;

	private ImageMessage(Uri uri) {
		this.uri = uri;
	}

	public static ImageMessage obtain(Uri uri) {
		return new ImageMessage(uri);
	}

	public Uri getUri() {
		return uri;
	}
}
