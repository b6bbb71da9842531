package com.calnotix.handwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.calnotix.handwrite.common.file;
import com.calnotix.handwrite.common.global;
import com.calnotix.handwrite.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class LoginTest extends AppTestBase {

    /** login() runs a nested Looper.loop() that ends through MyHandler's exception; under Robolectric that only
     * works on a looper of another thread (the main one parks), so the button is pressed from a worker thread. */
    static void pressLogin(LoginActivity activity) throws Exception {
        Thread click = new Thread(() -> activity.findViewById(R.id.loginBtn).performClick());
        click.start();
        waitFor(() -> !click.isAlive());
    }

    static LoginActivity typeAndLogin(String user, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        pressLogin(activity);
        return activity;
    }

    @Test
    public void oneAccountSignsInAndOpensMainActivity() throws Exception {
        LoginActivity activity = typeAndLogin("13800000001", "pass1001");
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(global.isSignin);
        assertEquals("1001", global.uid);
        assertEquals("13800000001\tpass1001", new String(Files.readAllBytes(new File(file.CONFIGDIR, "signuser.txt").toPath())).trim());
        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
    }
}
