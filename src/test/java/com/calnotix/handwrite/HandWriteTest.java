/*
 * Tests the handwriting screen for task XXYT with user 1001 signed in. Strokes are drawn by
 * sending touch events straight to the pad inside tablet_view, saved samples and the upload list
 * and progress files are read back from disk, and uploads are checked against what the
 * PlatformStandIn received. Uploads and redo run on the app's worker threads, so those steps use
 * waitFor. Other tests cover resuming from the progress file, refused and unzippable uploads,
 * cancelling an upload over a raw socket, the permission request and leaving the screen.
 */
package com.calnotix.handwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnotix.handwrite.common.file;
import com.calnotix.handwrite.common.global;
import com.calnotix.handwrite.common.urls;
import com.calnotix.handwrite.setting.HelpActivity;
import com.calnotix.handwrite.task.HandWrite;
import com.calnotix.handwrite.user.LoginActivity;
import com.calnotix.handwrite.utils.FileUploader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HandWriteTest extends AppTestBase {
    /**
     * The project number under which the server files the zips it receives.
     */
    private static final String PROJECT = "LS101563210238";

    @Before
    public void signedInOnXXYT() {
        global.uid = "1001";
        global.isSignin = true;
        global.currentTaskNo = "XXYT";
        // Each test starts with the app's external folders prepared, using a started HelpActivity
        // as the context.
        file.tryCreateExtDir(Robolectric.buildActivity(HelpActivity.class).setup().get());
    }

    private static HandWrite open() {
        return Robolectric.buildActivity(HandWrite.class).setup().get();
    }

    private static void drawStroke(HandWrite hand) {
        drawStroke(hand, 60);
    }

    private static void drawStroke(HandWrite hand, int... moveXs) {
        // The drawing view is the first child of tablet_view; events go to it directly, not
        // through the activity.
        View pad = ((FrameLayout) hand.findViewById(R.id.tablet_view)).getChildAt(0);
        // Every stroke starts at (10,10) and ends at (60,40), and each entry of moveXs adds a move
        // to (x,40), so the default stroke is one down, one move and one up.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int x : moveXs) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 40, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    private static void writeAndSave(HandWrite hand) {
        drawStroke(hand);
        hand.findViewById(R.id.write_pad_ok).performClick();
    }

    /**
     * A missing or unreadable file reads as an empty string, so a comparison fails instead of
     * throwing.
     */
    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath())).trim();
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static View uploadPopup(HandWrite hand) {
        hand.findViewById(R.id.upload).performClick();
        // The upload button opens a popup window whose content holds the list and its upload
        // button.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    private static String status(View popup, int row) {
        ListView list = popup.findViewById(R.id.uploadListView);
        // Builds the row straight from the adapter, so its status can be read without laying out
        // the list.
        View item = list.getAdapter().getView(row, null, list);
        return ((TextView) item.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void writingSavesSamplesAndShowsTheNextPrompt() throws Exception {
        HandWrite hand = open();
        writeAndSave(hand);
        writeAndSave(hand);
        // Two saves make XXYT_1 and XXYT_2, each in a folder of its own name under the task
        // folder.
        String sample = file.SaveDir + "XXYT/XXYT_2/XXYT_2";
        assertTrue(new File(sample + ".jpg").length() > 0); // written whole by the time the sample is listed
        // One default stroke gives a four-line text file, the count the undo check below compares
        // with.
        assertTrue(read(sample + ".txt").split("\n").length == 4);
        // Each save appends name, tab, end to the upload list in save order, and the progress file
        // already names the next prompt, XXYT_3.
        assertEquals("XXYT_1\tend\nXXYT_2\tend", read(file.CONFIGDIR + "1001_cn_XXYT_uploadList.txt"));
        assertEquals("imageName\tXXYT_3", read(file.CONFIGDIR + "1001_cn_XXYT_progress.txt"));

        // undo and clear leave nothing to save
        drawStroke(hand);
        // With the only stroke undone, saving shows the empty-pad toast instead of writing a
        // sample.
        hand.findViewById(R.id.write_pad_undo).performClick();
        hand.findViewById(R.id.write_pad_ok).performClick();
        assertEquals("请填写内容后点击保存", ShadowToast.getTextOfLatestToast());
        drawStroke(hand);
        hand.findViewById(R.id.write_clear).performClick();
        // Reset so this check can't pass on the toast left by the one before.
        ShadowToast.reset();
        hand.findViewById(R.id.write_pad_ok).performClick();
        assertEquals("请填写内容后点击保存", ShadowToast.getTextOfLatestToast());
        // Neither empty save used up XXYT_3.
        assertFalse(new File(file.SaveDir + "XXYT/XXYT_3").exists());

        // two undos after strokes of different lengths leave only the points of the stroke drawn next
        drawStroke(hand);
        drawStroke(hand, 30, 60);
        hand.findViewById(R.id.write_pad_undo).performClick();
        // With a one-move and a two-move stroke undone, any leftover point would push the line
        // count of the next sample above four.
        hand.findViewById(R.id.write_pad_undo).performClick();
        writeAndSave(hand);
        assertEquals(4, read(file.SaveDir + "XXYT/XXYT_3/XXYT_3.txt").split("\n").length);

        // a sample that can't be written keeps its strokes and its prompt
        File blocked = new File(file.SaveDir + "XXYT/XXYT_4");
        // A plain file where the sample's folder belongs makes the save fail.
        assertTrue(blocked.createNewFile());
        writeAndSave(hand);
        assertEquals("imageName\tXXYT_4", read(file.CONFIGDIR + "1001_cn_XXYT_progress.txt"));
        assertTrue(blocked.delete());
        // No stroke is drawn again: the kept strokes are saved once the blocking file is gone.
        hand.findViewById(R.id.write_pad_ok).performClick();
        assertTrue(new File(file.SaveDir + "XXYT/XXYT_4/XXYT_4.txt").exists());
    }

    @Test
    public void reopeningResumesAndEndsAfterTheLastPrompt() throws Exception {
        writeAndSave(open());
        writeAndSave(open());
        assertTrue(new File(file.SaveDir + "XXYT/XXYT_2/XXYT_2.txt").exists());

        // Jumping the progress file to XXYT_200 makes the next save the task's last prompt.
        Files.write(new File(file.CONFIGDIR, "1001_cn_XXYT_progress.txt").toPath(), "imageName\tXXYT_200\n".getBytes());
        HandWrite hand = open();
        writeAndSave(hand);
        // After the last save the tip shows toast_tip23 and the reading text is hidden, and a
        // freshly opened screen shows the same end state from the progress file.
        assertEquals(hand.getString(R.string.toast_tip23), LoginTest.text(hand, R.id.TipsText));
        assertEquals(View.GONE, hand.findViewById(R.id.ReadTEXT).getVisibility());
        assertEquals(hand.getString(R.string.toast_tip23), LoginTest.text(open(), R.id.TipsText));
    }

    @Test
    public void uploadSendsEachPendingSampleToTheServer() throws Exception {
        HandWrite hand = open();
        writeAndSave(hand);
        writeAndSave(hand);
        View popup = uploadPopup(hand);
        assertEquals(hand.getString(R.string.toUpload), status(popup, 0));
        popup.findViewById(R.id.uploadBtn).performClick();
        String list = file.CONFIGDIR + "1001_cn_XXYT_uploadList.txt";
        // Waiting on the whole list text checks both the order and the uploaded status of the two
        // samples.
        waitFor(() -> read(list).equals("XXYT_1\tuploaded\nXXYT_2\tuploaded"));
        // The toast counts uploaded samples over pending ones, here 2/2.
        assertEquals(hand.getString(R.string.upload) + "2/2", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !shadowOf((NotificationManager) hand.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        // Each sample goes up as a zip named after it, holding its png, txt and jpg, which the
        // server files under uid and project.
        java.util.zip.ZipFile zip = new java.util.zip.ZipFile(platform.received("1001", PROJECT, "XXYT_1.zip"));
        assertTrue(zip.getEntry("XXYT_1.png") != null && zip.getEntry("XXYT_1.txt") != null && zip.getEntry("XXYT_1.jpg") != null);
        assertTrue(platform.received("1001", PROJECT, "XXYT_2.zip").exists());
        assertEquals(hand.getString(R.string.uploaded), status(popup, 1));

        // nothing pending any more
        uploadPopup(hand).findViewById(R.id.uploadBtn).performClick();
        // With nothing pending, pressing upload again only shows toast_tip24.
        waitFor(() -> hand.getString(R.string.toast_tip24).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusedUploadKeepsTheSamplePendingAndShowsWhy() throws Exception {
        // 9999 is an account the server doesn't know, so it refuses the zip and the app shows the
        // server's message as a toast.
        global.uid = "9999";
        HandWrite hand = open();
        writeAndSave(hand);
        uploadPopup(hand).findViewById(R.id.uploadBtn).performClick();
        waitFor(() -> "unknown uid or no file".equals(ShadowToast.getTextOfLatestToast()));
        // The refused sample keeps its end status in that uid's list.
        assertEquals("XXYT_1\tend", read(file.CONFIGDIR + "9999_cn_XXYT_uploadList.txt"));
    }

    @Test
    public void uploadThatCannotBeZippedSendsNothingAndARetryKeepsTheListOrder() throws Exception {
        // Starting at XXYT_7 gives samples XXYT_7 and XXYT_8, so the order check below can't pass
        // by starting from 1.
        Files.write(new File(file.CONFIGDIR, "1001_cn_XXYT_progress.txt").toPath(), "imageName\tXXYT_7\n".getBytes());
        HandWrite hand = open();
        writeAndSave(hand);
        writeAndSave(hand);
        String server = urls.uploadRootUrl;
        // The upload URL points at a local socket nobody accepts on; if the app sent anything,
        // accept would return a connection instead of timing out.
        try (ServerSocket upload = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            urls.uploadRootUrl = "http://127.0.0.1:" + upload.getLocalPort();
            // Removing the zip folder makes zipping fail.
            assertTrue(new File(file.ZipDir).delete());
            uploadPopup(hand).findViewById(R.id.uploadBtn).performClick();
            // Waits for the upload notification before checking that no connection arrived.
            waitFor(() -> !shadowOf((NotificationManager) hand.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
            upload.setSoTimeout(1000);
            assertThrows(SocketTimeoutException.class, upload::accept);
        }
        urls.uploadRootUrl = server;
        // With the folder restored and the earlier URL back, a retry uploads both samples in their
        // list order.
        assertTrue(new File(file.ZipDir).mkdirs());
        uploadPopup(hand).findViewById(R.id.uploadBtn).performClick();
        String list = file.CONFIGDIR + "1001_cn_XXYT_uploadList.txt";
        waitFor(() -> read(list).equals("XXYT_7\tuploaded\nXXYT_8\tuploaded"));
    }

    @Test
    public void oneRequestAsksForEveryMissingPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only WRITE_EXTERNAL_STORAGE is denied, yet READ_PHONE_STATE must be in the same last
        // request, so all missing permissions are asked for together.
        List<String> asked = java.util.Arrays.asList(shadowOf(open()).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && asked.contains(android.Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void cancellingAnUploadEndsItAtOnce() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            silent.setSoTimeout(10000);
            // A one-element array lets the listener, called on the upload thread, record the
            // failure code.
            int[] failed = {0};
            File zip = tmp.newFile("XXYT_1.zip");
            Thread upload = new Thread(() -> FileUploader.upload("http://127.0.0.1:" + silent.getLocalPort(),
                    zip, Collections.singletonMap("uid", "1001"), new FileUploader.FileUploadListener() {
                        public void onFinish(int responseCode, String message, Map<String, List<String>> headers) {
                        }

                        public void onFail(int responseCode, String message) {
                            failed[0] = responseCode;
                        }

                        public void onProgress(long sentBytes, double progress) {
                        }
                    }));
            upload.start();
            // Accepting but never answering keeps the upload waiting on the connection.
            try (Socket peer = silent.accept()) {
                // The pause lets the upload begin before it is cancelled.
                Thread.sleep(200);
                FileUploader.disconnectUpload();
                upload.join(5000);
            }
            // A cancelled upload reports code 999 to onFail; join waits at most five seconds, so a
            // hung upload fails here rather than blocking the run.
            assertEquals(999, failed[0]);
        }
    }

    @Test
    public void redoWritesAndUploadsEachListedSample() throws Exception {
        // The server marks XXYT_5 as sent back, so the redo list holds that one sample.
        platform.sendBack("1001", PROJECT, "XXYT_5.zip");
        HandWrite hand = open();
        hand.findViewById(R.id.redo).performClick();
        // Redo loads its list on a worker thread, and write_upload shows once the sample can be
        // rewritten.
        waitFor(() -> hand.findViewById(R.id.write_upload).getVisibility() == View.VISIBLE);
        drawStroke(hand);
        hand.findViewById(R.id.write_upload).performClick();
        // toast_tip26 in the tip marks the redo list done; the rewritten sample is saved under
        // redo and sent under its own name.
        waitFor(() -> hand.getString(R.string.toast_tip26).equals(LoginTest.text(hand, R.id.TipsText)));
        assertTrue(platform.received("1001", PROJECT, "XXYT_5.zip").exists());
        assertTrue(new File(file.SaveDir + "redo/XXYT_5/XXYT_5.txt").exists());

        // back from redo, a written sample uploads
        hand.findViewById(R.id.redo).performClick();
        writeAndSave(hand);
        uploadPopup(hand).findViewById(R.id.uploadBtn).performClick();
        waitFor(() -> platform.received("1001", PROJECT, "XXYT_1.zip").exists());

        // the list is now empty
        hand.findViewById(R.id.redo).performClick();
        waitFor(() -> hand.getString(R.string.toast_tip28).equals(LoginTest.text(hand, R.id.TipsText)));

        // no answer
        platform.stop();
        // With the server stopped, the first press leaves redo and the second asks for the list
        // again, which fails with toast_tip20.
        hand.findViewById(R.id.redo).performClick();
        hand.findViewById(R.id.redo).performClick();
        waitFor(() -> hand.getString(R.string.toast_tip20).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signOutAndReEnter() throws Exception {
        HandWrite hand = open();
        // Logging out starts the login screen and clears isSignin.
        hand.findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(hand).getComponent().getClassName());
        assertFalse(global.isSignin);
        HandWrite again = open();
        // reEnter opens MainActivity and closes the handwriting screen.
        again.findViewById(R.id.reEnter).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
