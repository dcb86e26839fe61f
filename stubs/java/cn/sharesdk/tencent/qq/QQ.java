// Stand-in for cn.sharesdk.tencent.qq.QQ (ShareSDK), which can't be had: the QQ platform, authorising the
// local identity (see cn.sharesdk.framework.Platform).
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ(Context context) {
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
