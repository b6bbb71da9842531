/*
 * Checks language switching and the settings screens. The login screen's toggle and
 * SettingActivity's list dialog both write "language", a tab and the code to setting.txt and set
 * global.language. A newly built LoginActivity reads that file back. The operate-screen test
 * covers the signed-in user text, its navigation buttons, signing out, and MainActivity being
 * recreated after a result from the screen its more button opens.
 */
package com.calnotix.handwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.calnotix.handwrite.common.file;
import com.calnotix.handwrite.common.global;
import com.calnotix.handwrite.setting.HelpActivity;
import com.calnotix.handwrite.setting.OperateActivity;
import com.calnotix.handwrite.setting.SettingActivity;
import com.calnotix.handwrite.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class SettingsTest extends AppTestBase {

    private static String setting() throws Exception {
        // Reads the one stored setting; trim drops surrounding whitespace, so only the key, the
        // tab and the language code are compared.
        return new String(Files.readAllBytes(new File(file.CONFIGDIR, "setting.txt").toPath())).trim();
    }

    @Test
    public void loginScreenSwitchesToEnglishAndBack() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // A fresh LoginActivity starts in Chinese, so the button first shows the Chinese label.
        assertEquals("登录", LoginTest.text(controller.get(), R.id.loginBtn));
        controller.get().findViewById(R.id.changeLanguageBtn).performClick();
        // recreated in English
        waitFor(() -> "Sign in".equals(LoginTest.text(controller.get(), R.id.loginBtn)));
        assertEquals("language\ten", setting());
        assertEquals("en", global.language);

        // the next start reads the setting back
        global.language = "cn";
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Sign in", LoginTest.text(next, R.id.loginBtn));
        assertEquals("切换为中文", LoginTest.text(next, R.id.changeLanguageBtn));
        next.findViewById(R.id.changeLanguageBtn).performClick();
        // Pressing the toggle writes cn to the file at once; the assert does not wait for
        // recreation.
        assertEquals("language\tcn", setting());
    }

    @Test
    public void settingsChooserSwitchesTheLanguage() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("中文", LoginTest.text(settings, R.id.setLanguage));
        settings.findViewById(R.id.setLanguage).performClick();
        // The chooser dialog appears asynchronously, so the test polls for it. Item 1 of its list
        // is English.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertEquals("language\ten", setting());
        // An activity built afterwards resolves its strings in English, so the choice takes effect
        // outside the settings screen too.
        assertEquals("Sign in", Robolectric.buildActivity(LoginActivity.class).setup().get().getString(R.string.login));
        settings.findViewById(R.id.backBtn).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void operateScreenSignedInAndOut() throws Exception {
        global.isSignin = true;
        global.uid = "1001";
        global.phoneNumber = "13800000001";
        OperateActivity operate = Robolectric.buildActivity(OperateActivity.class).setup().get();
        // The user text is "Uid:" and the uid, a line break, the phoneNumber label, then the
        // number.
        assertEquals("Uid:1001\n" + operate.getString(R.string.phoneNumber) + "13800000001", LoginTest.text(operate, R.id.userInfoText));
        operate.findViewById(R.id.settingBtn).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(operate).getComponent().getClassName());
        operate.findViewById(R.id.helpBtn).performClick();
        assertEquals(HelpActivity.class.getName(), nextStarted(operate).getComponent().getClassName());
        operate.findViewById(R.id.quitBtn).performClick();
        // Quitting clears global.isSignin before LoginActivity is opened.
        assertFalse(global.isSignin);
        assertEquals(LoginActivity.class.getName(), nextStarted(operate).getComponent().getClassName());

        // back on the main screen, which is recreated for the changed settings
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = main.get();
        before.findViewById(R.id.moreBtn).performClick();
        // The more button starts an activity for a result. Handing back RESULT_CANCELED still
        // makes MainActivity recreate itself, which shows up as a new instance in the controller.
        shadowOf(before).receiveResult(nextStarted(before), Activity.RESULT_CANCELED, null);
        waitFor(() -> main.get() != before);

        Activity signedOut = Robolectric.buildActivity(OperateActivity.class).setup().get();
        // Once signed out, the operate screen shows the notLogin text, and tapping that text opens
        // LoginActivity.
        assertEquals(signedOut.getString(R.string.notLogin), LoginTest.text(signedOut, R.id.userInfoText));
        signedOut.findViewById(R.id.userInfoText).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(signedOut).getComponent().getClassName());
    }
}
