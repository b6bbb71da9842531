/*
 * Tests the login screen and the app's start against the test server. typeAndLogin builds a fresh
 * LoginActivity, types a user and password and presses login from a worker thread, then waits
 * until that thread ends; started and text are also used by the other test classes. The tests
 * cover the notification channel, project list, URLs and version set at start, signing in and the
 * saved users, choosing among several accounts, refused and incomplete logins, a server answering
 * with another code, and the register page.
 */
package com.calnotix.handwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calnotix.handwrite.common.file;
import com.calnotix.handwrite.common.global;
import com.calnotix.handwrite.common.urls;
import com.calnotix.handwrite.user.LoginActivity;
import com.calnotix.handwrite.user.RegisterWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class LoginTest extends AppTestBase {

    /** login() runs a nested Looper.loop() that ends through MyHandler's exception; under Robolectric that only
     * works on a looper of another thread (the main one parks), so the button is pressed from a worker thread. */
    static Thread pressLogin(LoginActivity activity) {
        Thread click = new Thread(() -> activity.findViewById(R.id.loginBtn).performClick());
        click.start();
        return click;
    }

    static LoginActivity typeAndLogin(String user, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        Thread click = pressLogin(activity);
        // The click thread ends once login() returns, after which the outcome can be checked.
        waitFor(() -> !click.isAlive());
        return activity;
    }

    static String started(LoginActivity activity) throws Exception {
        // Waits for the activity the login started and returns its class name.
        return nextStarted(activity).getComponent().getClassName();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void appStartSetsChannelProjectsUrlsAndVersion() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is HandWrite299 and its shown name HandWrite.
        assertEquals("HandWrite", manager.getNotificationChannel("HandWrite299").getName().toString());
        assertTrue(global.sessionList.contains("XXYT"));
        assertEquals("1.0.0", global.packageVersionCode);
        // Clearing rootUrl and rerunning the application's onCreate shows that start rebuilds the
        // login URL from the server address, with lang=cn.
        urls.rootUrl = "";
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(platform.url() + "/api/auth/login?lang=cn", urls.getLoginUrl());
    }

    @Test
    public void oneAccountSignsInAndOpensMainActivity() throws Exception {
        LoginActivity activity = typeAndLogin("13800000001", "pass1001");
        assertEquals(MainActivity.class.getName(), started(activity));
        assertTrue(global.isSignin);
        assertEquals("1001", global.uid);
        // A successful login saves user, tab, password in signuser.txt in the app's files folder.
        assertEquals("13800000001\tpass1001", new String(Files.readAllBytes(new File(activity.getFilesDir(), "signuser.txt").toPath())).trim());
        // the password stays in the app's private folder, out of the shared config folder
        assertTrue(!new File(file.CONFIGDIR, "signuser.txt").exists() && !new File(file.CONFIGDIR, "signuser_cn.txt").exists());
        assertEquals("1.0.0", text(activity, R.id.version));

        // a second start offers the saved user and fills in the last one
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AutoCompleteTextView username = again.findViewById(R.id.username);
        assertEquals("13800000001", username.getText().toString());
        assertEquals("pass1001", text(again, R.id.password));
        assertEquals("13800000001", username.getAdapter().getItem(0));
        // Clearing the password also hides its clear button.
        again.findViewById(R.id.clearPassword).performClick();
        assertEquals("", text(again, R.id.password));
        assertEquals(android.view.View.GONE, again.findViewById(R.id.clearPassword).getVisibility());
        // typing shows a clear button, emptying the field by hand hides it
        ((EditText) again.findViewById(R.id.password)).setText("p");
        assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.clearPassword).getVisibility());
        ((EditText) again.findViewById(R.id.password)).setText("");
        username.setText("");
        // With both fields emptied by hand, both clear buttons are hidden.
        assertEquals(android.view.View.GONE, again.findViewById(R.id.clearPassword).getVisibility());
        assertEquals(android.view.View.GONE, again.findViewById(R.id.clearUsername).getVisibility());

        // with a userCode file the login goes straight to the handwriting
        Files.write(new File(file.CONFIGDIR, "1001_cn_userCode.txt").toPath(), "1001\tXXYT\n".getBytes());
        assertEquals(com.calnotix.handwrite.task.HandWrite.class.getName(), started(typeAndLogin("13800000001", "pass1001")));
        assertEquals("XXYT", global.currentTaskNo);

        // a user without a mobile number is saved beside the others
        LoginActivity lisa = typeAndLogin("lisa@example.com", "pass1006");
        // started is called for its wait, so the user has been saved before the file is read.
        started(lisa);
        // The email user is written to signuser_cn.txt as a second line beside the earlier one.
        assertEquals(2, Files.readAllLines(new File(lisa.getFilesDir(), "signuser_cn.txt").toPath()).size());
    }

    @Test
    public void severalAccountsOfferAChooserAndThePickSignsIn() throws Exception {
        LoginActivity activity = typeAndLogin("family@example.com", "pass1003");
        // An account shared by two users answers with a chooser dialog listing both.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, chooser.getListView().getCount());
        assertEquals("Wang Er", chooser.getListView().getItemAtPosition(1));
        // Picking the second row signs in as its uid, 1004.
        shadowOf(chooser.getListView()).performItemClick(1);
        assertEquals(MainActivity.class.getName(), started(activity));
        assertEquals("1004", global.uid);
    }

    @Test
    public void refusedEmptyUnknownAndIncompleteLogins() throws Exception {
        // Each refusal below has its own toast: the server's message for a wrong password,
        // toast_tip1 for an empty one and toast_tip12 for an unknown number.
        typeAndLogin("13800000001", "wrong");
        waitFor(() -> "wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!global.isSignin);

        typeAndLogin("13800000001", "");
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.toast_tip1).equals(ShadowToast.getTextOfLatestToast()));

        typeAndLogin("13899999999", "pass");
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.toast_tip12).equals(ShadowToast.getTextOfLatestToast()));

        // An account with unfinished registration goes to RegisterWebView, with registerType
        // carrying a login token and its uid, 1005.
        LoginActivity incomplete = typeAndLogin("13800000005", "pass1005");
        assertEquals(RegisterWebView.class.getName(), started(incomplete));
        assertTrue(global.registerType.startsWith("login&token=") && global.registerType.endsWith("&uid=1005"));

        // a check answered with another code shows the platform's message
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", ex -> {
            byte[] answer = "{\"code\":503,\"msg\":\"busy\"}".getBytes();
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        busy.start();
        urls.cn_rootUrl = "http://127.0.0.1:" + busy.getAddress().getPort();
        // initUrls is rerun so the login URL is built from the new root.
        urls.initUrls(global.serverVersion);
        typeAndLogin("13800000001", "pass1001");
        waitFor(() -> "busy".equals(ShadowToast.getTextOfLatestToast()));
        busy.stop(0);
    }

    @Test
    public void registerOpensThePlatformsRegisterPage() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.registerBtn).performClick();
        assertEquals(RegisterWebView.class.getName(), started(activity));
        // registerType is register for a new user, unlike the login form set in the incomplete
        // case.
        assertEquals("register", global.registerType);
        RegisterWebView register = Robolectric.buildActivity(RegisterWebView.class).setup().get();
        WebView web = register.findViewById(R.id.holderWebView);
        // The page opened is the platform's h5 auth page with type=register and the cn language.
        assertEquals(platform.url() + "/h5/#/pages/auth/auth?appid=YOUR_APP_ID&type=register&authorize=no&lang=cn",
                shadowOf(web).getLastLoadedUrl());
        // A link followed inside the page loads in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, platform.url() + "/h5/next");
        assertEquals(platform.url() + "/h5/next", shadowOf(web).getLastLoadedUrl());
    }
}
