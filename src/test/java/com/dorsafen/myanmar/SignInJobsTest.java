package com.dorsafen.myanmar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @Test
    public void registeredMemberSignsInToHome() {
        HomeAcivity home = AppRun.signIn("member@example.com", "member123");
        assertTrue(AppRun.shown(home) instanceof MainFragment);
        assertEquals(2, new SplashActivity().getLogedInID(home).getUserId());
    }
}
