/*
 * Command whose go step logs and then obtains the Controller instance, discarding it; it sets no
 * response and notifies no listener.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.controller.Controller;

/**
 * 异步初始化
 */
public class AppInitAsyncCommand extends AbstractCommand {

	@Override
	protected void go() {
		Logger.d(tag, "go");
		
		Controller.getInstance();
	}

}
