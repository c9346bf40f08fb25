package com.prinera.sabsdk.api.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonCmdTest {
    @Test
    public void loginIsAnSdkCommandWithThePrefixedAccount() throws Exception {
        JsonCmd cmd = JsonCmd.Login("abc", "pw", true);
        assertEquals(1, cmd.cmdType);
        assertEquals("Login", cmd.jObj.getString("CmdType"));
        assertEquals("1abc", cmd.jObj.getString("User"));
        assertEquals(1, cmd.jObj.getInt("IsRememberPasword"));
    }
}
