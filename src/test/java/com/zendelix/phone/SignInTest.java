package com.zendelix.phone;

import static com.zendelix.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zendelix.AppTestRunner;
import com.zendelix.R;
import com.zendelix.shared.widget.ExtendedEditTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class SignInTest {
    @Before
    public void setUp() {
        cloud();
    }

    @Test
    public void signInShowsTheCameraList() {
        Activity login = next(launch(true));
        assertTrue(login instanceof LoginActivity);
        ((ExtendedEditTextView) login.findViewById(R.id.usrNameTextField)).setText(EMAIL);
        ((ExtendedEditTextView) login.findViewById(R.id.passwordTextField)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        Activity main = next(login);
        assertTrue(main instanceof MainFragmentActivity);
        waitUntil("the camera list", () -> texts(main).toString().contains("Living Room"));
        System.out.println(texts(main));
    }
}
