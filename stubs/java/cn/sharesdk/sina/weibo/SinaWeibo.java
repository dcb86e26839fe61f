// Stand-in for cn.sharesdk.sina.weibo.SinaWeibo (ShareSDK), which can't be had: the SinaWeibo platform, authorising the
// local identity (see cn.sharesdk.framework.Platform).
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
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
