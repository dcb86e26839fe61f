/*
 * Exercises CommandExecutor without Robolectric. Commands are registered by class under an id,
 * enqueued with a Request, and answered through an IResponseListener whose latch lets the test
 * wait. Both tests call ensureInitialized before registerCommand. One test checks that commands
 * run one at a time, in enqueue order, on a single worker thread. The other checks that each
 * notify hands the listener its own Response carrying the request's tag.
 */
package com.telrotor.sociallanguage.framework.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CommandExecutorTest {
	/**
	 * Static and synchronized because the executor is given only the command class and runs the
	 * command on its worker. It is cleared before the ordering test.
	 */
	private static final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

	/** Records its data and thread, then reports once. */
	public static class RecordCommand extends AbstractCommand {
		@Override
		protected void go() {
			ran.add(request.getData() + "@" + Thread.currentThread().getName());
			notifyListener(true);
		}
	}

	/** Reports 600 first, then goes on filling the same response, as LoadLMUnitDataCommand does. */
	public static class TwoStepCommand extends AbstractCommand {
		@Override
		protected void go() {
			response.setResultCode(600);
			// After this notify the command changes the same response. The first callback can keep
			// 600 and null data only if each notify passes a separate copy.
			notifyListener(true);
			response.setResultCode(0);
			response.setData("done");
			notifyListener(true);
		}
	}

	private static class Collector implements IResponseListener {
		final List<Response> got = Collections.synchronizedList(new ArrayList<Response>());
		final CountDownLatch latch;

		Collector(int expected) {
			latch = new CountDownLatch(expected);
		}

		public void onSuccess(Response response) {
			got.add(response);
			latch.countDown();
		}

		/**
		 * Errors count the latch down too, so the wait ends, but they add nothing to got, and a
		 * later get then fails instead of hanging.
		 */
		public void onError(Response response) {
			latch.countDown();
		}
	}

	private static Request request(Object data, Object tag) {
		Request r = new Request();
		r.setData(data);
		r.setTag(tag);
		return r;
	}

	@Test
	public void runsEnqueuedCommandsInOrderOnOneWorker() throws Exception {
		CommandExecutor ce = CommandExecutor.getInstance();
		ce.ensureInitialized();
		ce.registerCommand(9001, RecordCommand.class);
		Collector listener = new Collector(5);
		ran.clear();
		for (int i = 0; i < 5; i++) {
			ce.enqueueCommand(9001, request(i, null), listener);
		}
		assertTrue(listener.latch.await(5, TimeUnit.SECONDS));

		// Each entry must name the same worker thread as the first one, which differs from the
		// test thread, and carry data 0 to 4 in order.
		String worker = ran.get(0).split("@")[1];
		assertNotEquals(Thread.currentThread().getName(), worker);
		for (int i = 0; i < 5; i++) {
			assertEquals(i + "@" + worker, ran.get(i));
		}
	}

	@Test
	public void listenerGetsSnapshotCarryingTheRequestTag() throws Exception {
		CommandExecutor ce = CommandExecutor.getInstance();
		ce.ensureInitialized();
		ce.registerCommand(9002, TwoStepCommand.class);
		Collector listener = new Collector(2);
		Object tag = new Object();
		ce.enqueueCommand(9002, request(null, tag), listener);
		assertTrue(listener.latch.await(5, TimeUnit.SECONDS));

		Response first = listener.got.get(0);
		Response second = listener.got.get(1);
		assertNotSame(first, second);
		assertEquals(600, first.getResultCode());
		assertNull(first.getData());
		assertEquals(0, second.getResultCode());
		assertEquals("done", second.getData());
		assertTrue(first.getTag() == tag && second.getTag() == tag);
	}
}
