/*
 * Drives the forgotten-password screen against the test server: it opens it through the login
 * screen's button, requests a code, reads back the code the server recorded and submits. One test
 * resets a password by SMS and then signs in with it. The other checks that a wrong code and
 * differing passwords come back as server messages, that empty fields are caught on the device,
 * and that the screen stays open.
 */
package com.calnotix.handwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.calnotix.handwrite.user.ForgetPwd;
import com.calnotix.handwrite.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgetPwdTest extends AppTestBase {

    private static ForgetPwd openFromLogin(String account) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(account);
        login.findViewById(R.id.forgetPwdBtn).performClick();
        // The login screen starts ForgetPwd from worker threads, so the intent is awaited rather
        // than read at once.
        Intent intent = nextStarted(login);
        assertEquals(ForgetPwd.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent carries the account extra across, which the next
        // assertion checks.
        ForgetPwd forget = Robolectric.buildActivity(ForgetPwd.class, intent).setup().get();
        assertEquals(account, LoginTest.text(forget, R.id.account));
        return forget;
    }

    private static void fill(ForgetPwd forget, String code, String pwd, String confirm) {
        ((EditText) forget.findViewById(R.id.code)).setText(code);
        ((EditText) forget.findViewById(R.id.newPwd)).setText(pwd);
        ((EditText) forget.findViewById(R.id.confirmPwd)).setText(confirm);
        // Submitting through the real button runs the toast_fill check and the request as in use.
        forget.findViewById(R.id.submitBtn).performClick();
    }

    @Test
    public void smsCodeSetsANewPasswordThatSignsIn() throws Exception {
        ForgetPwd forget = openFromLogin("13800000002");
        forget.findViewById(R.id.getCodeBtn).performClick();
        waitFor(() -> platform.codeSentTo("13800000002") != null);
        fill(forget, platform.codeSentTo("13800000002"), "newpass", "newpass");
        // finish() is only called after a code 200 reply to submit, so isFinishing turning true
        // marks success.
        waitFor(forget::isFinishing);
        assertEquals("password changed", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), LoginTest.started(LoginTest.typeAndLogin("13800000002", "newpass")));
    }

    @Test
    public void wrongCodeMismatchAndEmptyFieldsAreRefused() throws Exception {
        ForgetPwd forget = openFromLogin("family@example.com");
        forget.findViewById(R.id.getCodeBtn).performClick();
        waitFor(() -> platform.codeSentTo("family@example.com") != null);
        // Prefixing x makes the code wrong while the account stays the same.
        fill(forget, "x" + platform.codeSentTo("family@example.com"), "a", "a");
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        fill(forget, platform.codeSentTo("family@example.com"), "a", "b");
        waitFor(() -> "the two passwords differ".equals(ShadowToast.getTextOfLatestToast()));
        // An empty code is refused before any request, so the toast is checked at once without
        // waiting.
        fill(forget, "", "a", "a");
        assertEquals(forget.getString(R.string.toast_fill), ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
    }
}
