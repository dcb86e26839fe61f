// Stand-in for cn.sharesdk.facebook.Facebook (ShareSDK), which can't be had: the Facebook platform, authorising the
// local identity (see cn.sharesdk.framework.Platform).
package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {

	public static final String NAME = "Facebook";

	public Facebook(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected int getVersion() {
		return 2;
	}
}
