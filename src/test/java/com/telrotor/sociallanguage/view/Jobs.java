package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telrotor.sociallanguage.TestServers;
import com.telrotor.sociallanguage.command.param.LoginParam;
import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.model.ModelUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the job tests share: accounts on the stand-in and commands run through Controller. */
final class Jobs {
	private Jobs() {
	}

	/** Registers email (1001) as LoginActivity does and logs it in; returns its user id. */
	static String register(String email) {
		TestServers.backend();
		LoginParam param = new LoginParam();
		param.email = email;
		param.password = "secret1";
		run(1001, param);
		return login(email);
	}

	/** Logs email in (1002); returns its user id. */
	static String login(String email) {
		LoginParam login = new LoginParam();
		login.email = email;
		login.password = "secret1";
		login.needMD5 = true;
		run(1002, login);
		return ModelUtil.getMyUserId();
	}

	/** Runs command with data through Controller and returns its reply's data; it must succeed. */
	static Object run(int command, Object data) {
		final Response[] got = new Response[1];
		Request request = new Request();
		request.setData(data);
		Controller.getInstance().go(command, request, new IResponseListener() {
			public void onSuccess(Response response) {
				got[0] = response;
			}

			public void onError(Response response) {
				got[0] = response;
			}
		});
		TestServers.waitFor(() -> got[0] != null, 20000);
		assertEquals(0, got[0].getResultCode());
		return got[0].getData();
	}

	/** Runs the main looper (its clock moving on) until condition holds. */
	static void until(BooleanSupplier condition) {
		TestServers.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		}, 20000);
	}
}
