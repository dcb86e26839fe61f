package com.telrotor.sociallanguage.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.telrotor.sociallanguage.TestServers;
import com.telrotor.sociallanguage.command.param.LoginParam;
import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.service.RegisterService;
import com.telrotor.sociallanguage.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginCommandTest {

    @Test
    public void loginThroughControllerStoresUserAndSessionOnMainThread() {
        TestServers.backend();
        String userId = (String) new RegisterService().request("ann@example.com", StringUtil.md5("pass1234"), "dev_telrotor").data;

        LoginParam param = new LoginParam();
        param.email = "ann@example.com";
        param.password = "pass1234";
        // The password goes in plain with needMD5 set, and the login is expected to match the MD5
        // registered above.
        param.needMD5 = true;
        Request request = new Request();
        request.setData(param);
        // One-element arrays let the anonymous listener hand results back. onError fills the same
        // slot, so a failure ends the wait and shows up as a wrong result code rather than a
        // timeout.
        final Response[] got = new Response[1];
        final boolean[] onMain = new boolean[1];
        Controller.getInstance().go(CommandID.LOGIN, request, new IResponseListener() {
            public void onSuccess(Response response) {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                got[0] = response;
            }

            public void onError(Response response) {
                got[0] = response;
            }
        });
        TestServers.waitFor(() -> got[0] != null, 10000);

        assertEquals(0, got[0].getResultCode());
        assertTrue(onMain[0]);
        // On success the data is an Object[] whose second element is the session.
        String session = (String) ((Object[]) got[0].getData())[1];
        assertEquals(userId, SharedPreferenceMD.getUserId());
        assertEquals(session, SharedPreferenceMD.getSession());
        assertEquals(userId, ModelUtil.getMyUserId());
        assertEquals(session, ModelUtil.getSession());
    }
}
