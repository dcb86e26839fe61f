/*
 * Asks CheckUpdateService about an update, sending the user id, session, distribution channel and
 * installed versionName. The service's data and result code pass unchanged into the response.
 */
package com.telrotor.sociallanguage.command;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.CheckUpdateService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.ChannelUtil;

public class CheckUpdateCommand extends AbstractCommand {

	@Override
	protected void go() {
		Logger.d(tag, "go");
		
		String channel = ChannelUtil.getChannel();
		
		Controller controller = Controller.getInstance();
		// Stays "" if the package lookup fails, so the request is still sent, with an empty
		// version.
		String version = "";
		try {
			// Only versionName is read from the returned PackageInfo.
			PackageInfo packageInfo = controller.getPackageManager()
					.getPackageInfo(controller.getPackageName(), PackageManager.GET_ACTIVITIES);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		CheckUpdateService service = new CheckUpdateService();
		RequestResult result = service.request(
				ModelUtil.getMyUserId(),
				ModelUtil.getSession(),
				channel,
				version);
		
		response.setData(result.data);
		response.setResultCode(result.resultCode);
		
		notifyListener(response.isSuccess());
	}

}
