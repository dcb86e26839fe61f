/*
 * Command whose go step does nothing, so running it produces no response or notification.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;

/**
 * 
 * LoadUnitDetailCommand
 *
 */
public class LoadUnitDetailCommand extends AbstractCommand {

	@Override
	protected void go() {
	}

}
