/*
 * Deletes the app's temporary cache files and AQuery's cache files, then reports success with code
 * 0 in every case.
 */
package com.telrotor.sociallanguage.command;

import com.androidquery.util.AQUtility;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.utils.CacheUtil;

public class ClearCacheCommand extends AbstractCommand {

	@Override
	protected void go() {
		Logger.d(tag, "go");

		// cleanup tmp cache files
		CacheUtil.clearAllCache();

		// cleanup AQuery cache files
		Controller context = Controller.getInstance();
		// Zero trigger and target sizes ask AQuery to clear its cache whatever its current size.
		AQUtility.cleanCache(AQUtility.getCacheDir(context), 0, 0);

		response.setResultCode(0);
		notifyListener(true);
	}

}
