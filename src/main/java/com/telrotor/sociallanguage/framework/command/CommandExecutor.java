package com.telrotor.sociallanguage.framework.command;

import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Maps command IDs to command classes and runs each enqueued command on one background worker,
 * in the order they were enqueued. Every command gets a new instance.
 */
public class CommandExecutor {
	private static final String TAG = "CommandExecutor";
	private static CommandExecutor theInstance;

	private Map<Integer, Class<? extends AbstractCommand>> commands;
	private ExecutorService worker;

	private CommandExecutor() {
	}

	public static synchronized CommandExecutor getInstance() {
		if (theInstance == null) {
			theInstance = new CommandExecutor();
		}
		return theInstance;
	}

	/**
	 * Creates the registry and the worker thread; safe to call more than once.
	 */
	public synchronized void ensureInitialized() {
		if (commands == null) {
			commands = new HashMap<Integer, Class<? extends AbstractCommand>>();
		}
		if (worker == null) {
			worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, TAG);
					t.setDaemon(true);
					return t;
				}
			});
		}
	}

	/**
	 * A later registration of the same ID replaces the earlier one.
	 */
	public synchronized void registerCommand(int commandID, Class<? extends AbstractCommand> clazz) {
		commands.put(commandID, clazz);
	}

	public void enqueueCommand(int commandID, Request request, IResponseListener listener) {
		Class<? extends AbstractCommand> clazz;
		synchronized (this) {
			clazz = commands.get(commandID);
		}
		if (clazz == null) {
			Logger.e(TAG, "no command registered for " + commandID);
			return;
		}

		final AbstractCommand command;
		try {
			command = clazz.newInstance();
		} catch (Exception e) {
			Logger.e(TAG, "can not create " + clazz.getName() + ": " + e);
			return;
		}
		Response response = new Response();
		response.setTag(request.getTag());
		command.setRequest(request);
		command.setResponse(response);
		command.setResponseListener(listener);

		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (command.isTerminated()) {
					return;
				}
				try {
					command.execute();
				} catch (Throwable e) {
					e.printStackTrace();
					Logger.e(TAG, command.getClass().getSimpleName() + " failed: " + e);
				}
			}
		});
	}
}
