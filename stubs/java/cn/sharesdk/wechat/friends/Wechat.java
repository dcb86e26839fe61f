// Stand-in for cn.sharesdk.wechat.friends.Wechat (ShareSDK), which can't be had: the Wechat platform, authorising the
// local identity (see cn.sharesdk.framework.Platform).
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected int getVersion() {
		return 1;
	}
}
