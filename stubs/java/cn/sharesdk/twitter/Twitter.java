// Stand-in for cn.sharesdk.twitter.Twitter (ShareSDK), which can't be had: the Twitter platform, authorising the
// local identity (see cn.sharesdk.framework.Platform).
package cn.sharesdk.twitter;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {

	public static final String NAME = "Twitter";

	public Twitter(Context context) {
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
