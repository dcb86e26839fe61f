package com.telrotor.sociallanguage.service;

import static org.junit.Assert.assertEquals;

import com.telrotor.sociallanguage.TestServers;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    @Test
    public void registeredAccountLogsInAndWrongPasswordGives10008() {
        TestServers.backend();
        String md5 = StringUtil.md5("pass1234");
        RequestResult registered = new RegisterService().request("bo@example.com", md5, "dev_telrotor");
        assertEquals(0, registered.resultCode);

        RequestResult login = new LoginService().request("bo@example.com", md5, "device-1", "android", "device-1");
        assertEquals(0, login.resultCode);
        // A login's data is an Object[] whose first element is the user id that registration
        // returned.
        assertEquals(registered.data, ((Object[]) login.data)[0]);

        // Only the password hash and the null last argument differ from the successful login
        // above.
        RequestResult wrong = new LoginService().request("bo@example.com", StringUtil.md5("other"), "device-1", "android", null);
        assertEquals(10008, wrong.resultCode);
    }
}
