/*
 * Checks the update check that pressing login on LoginActivity sets off. When a newer version is
 * served, a custom dialog offers the update, and its button saves the APK served from the download
 * folder under file.ExtDIR. When the update servers can't be reached, a failure dialog is shown
 * instead.
 */
package com.calnotix.handwrite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnotix.handwrite.common.file;
import com.calnotix.handwrite.common.urls;
import com.calnotix.handwrite.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class UpdateTest extends AppTestBase {

    private static View latestDialogView() throws Exception {
        // Skips any ProgressDialog, which could otherwise be taken for the answer, and waits until
        // the newest dialog is showing. The decor view is returned so that views can be found by
        // tag or id.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsTheApk() throws Exception {
        // The served version names the saved file: 1.0.1 gives updataapk_1.0.1.apk under
        // file.ExtDIR.
        serveVersion("1.0.1");
        byte[] apk = "the new HandWrite apk".getBytes();
        Files.write(new File(downloads, "HandWrite_cn.apk").toPath(), apk);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginTest.pressLogin(activity);
        View dialog = latestDialogView();
        assertEquals(activity.getString(R.string.update_title), ((TextView) dialog.findViewWithTag("title")).getText().toString());
        Button update = dialog.findViewWithTag("update");
        assertEquals(activity.getString(R.string.update_now), update.getText().toString());
        update.performClick();
        File saved = new File(file.ExtDIR, "updataapk_1.0.1.apk");
        // The download runs in the background, so the test waits until the saved length equals the
        // 21 bytes written above.
        waitFor(() -> saved.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // Quitting the looper of LoginActivity.mHandler stops it from handling messages after this
        // test.
        LoginActivity.mHandler.getLooper().quit();
    }

    @Test
    public void unreachableDownloadServerShowsTheFailDialog() throws Exception {
        // Port 1 on the loopback address is set for both update URLs, so connecting fails.
        urls.updateCnUrl = "http://127.0.0.1:1/";
        urls.updateHkUrl = "http://127.0.0.1:1/";
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginTest.pressLogin(activity);
        TextView message = latestDialogView().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.dialog_fail), message.getText().toString());
        LoginActivity.mHandler.getLooper().quit();
    }
}
