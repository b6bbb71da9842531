/*
 * Drives MainActivity's project entry against the local platform server. A signed-in uid types a
 * project code and presses the button, and each test checks which activity starts next, what is
 * written under the config folder and how the authorization page ends. An authorized project goes
 * straight to HandWrite. An unauthorized one goes through AuthorizeWebView, whose result is handed
 * back to MainActivity before HandWrite starts. The last test covers the page's file chooser.
 */
package com.calnotix.handwrite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;

import com.calnotix.handwrite.common.file;
import com.calnotix.handwrite.common.global;
import com.calnotix.handwrite.common.urls;
import com.calnotix.handwrite.task.HandWrite;
import com.calnotix.handwrite.user.AuthorizeWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class ProjectTest extends AppTestBase {

    /** MainActivity as the login leaves it for this uid. */
    private MainActivity signedIn(String uid) {
        // Login state is set in global before the activity is built, because setup runs onCreate
        // and the rest of the start lifecycle at once. The external folders are created here
        // because later steps read and write under file.CONFIGDIR and file.IMAGEDIR.
        global.uid = uid;
        global.isSignin = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        file.tryCreateExtDir(main);
        return main;
    }

    /**
     * Fills the project field and clicks the get-project button, the same path a user takes.
     */
    private static void choose(MainActivity main, String project) {
        ((EditText) main.findViewById(R.id.projectid)).setText(project);
        main.findViewById(R.id.getprobtn).performClick();
    }

    @Test
    public void authorizedProjectOpensHandWrite() throws Exception {
        MainActivity main = signedIn("1001");
        choose(main, "xxyt");
        assertEquals(HandWrite.class.getName(), nextStarted(main).getComponent().getClassName());
        // Lowercase "xxyt" is accepted and stored uppercased. The file <uid>_cn_userCode.txt, here
        // 1001_cn_userCode.txt, holds the uid, a tab and "XXYT".
        assertEquals("1001\tXXYT", new String(Files.readAllBytes(new File(file.CONFIGDIR, "1001_cn_userCode.txt").toPath())).trim());
    }

    @Test
    public void unauthorizedProjectGoesThroughTheAuthorizationPage() throws Exception {
        MainActivity main = signedIn("1002");
        choose(main, "XXYT");
        Intent authorize = nextStarted(main);
        assertEquals(AuthorizeWebView.class.getName(), authorize.getComponent().getClassName());

        AuthorizeWebView page = Robolectric.buildActivity(AuthorizeWebView.class, authorize).setup().get();
        WebView web = page.findViewById(R.id.holderWebView);
        assertEquals(urls.getAuthorizeUrl(), shadowOf(web).getLastLoadedUrl());
        // The authorize URL is built from the current global uid and project number, so it carries
        // uid=1002 and the project number in use.
        assertTrue(urls.getAuthorizeUrl().contains("&uid=1002&project_no=LS101563210238"));
        // A leftover image is planted so the test can see that finishing authorization deletes the
        // whole image folder.
        new File(file.IMAGEDIR, "old.jpg").createNewFile();
        // the platform's page signs and moves on to its test page, as the WebView would report it
        shadowOf(web).getWebViewClient().onPageStarted(web, platform.url() + "/h5/#/pages/test/test?appid=18", null);
        // Reaching that test page finishes the activity with result code 44 and removes
        // file.IMAGEDIR, including old.jpg.
        assertTrue(page.isFinishing());
        assertEquals(44, shadowOf(page).getResultCode());
        assertFalse(new File(file.IMAGEDIR).exists());

        // The result is handed to MainActivity with the same intent and code 44, and only then
        // does it open HandWrite.
        shadowOf(main).receiveResult(authorize, 44, null);
        assertEquals(HandWrite.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void emptyUnknownAndUnansweredProjects() throws Exception {
        MainActivity main = signedIn("1001");
        // A single space counts as empty, so the input is trimmed before it is checked.
        choose(main, " ");
        assertEquals(main.getString(R.string.toast_tip14), LoginTest.text(main, R.id.projectText));
        choose(main, "ABC");
        assertEquals(main.getString(R.string.toast_tip22), LoginTest.text(main, R.id.projectText));
        // no project number: nothing is asked, and the next try goes through
        String project = global.projectNo;
        global.projectNo = "";
        choose(main, "XXYT");
        assertEquals(main.getString(R.string.toast_tip19), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The saved number is restored so that the next choice reaches the platform and opens
        // HandWrite.
        global.projectNo = project;
        choose(main, "XXYT");
        assertEquals(HandWrite.class.getName(), nextStarted(main).getComponent().getClassName());
        platform.stop();
        choose(main, "XXYT");
        // With the server stopped the request fails off the main thread, so the toast is polled
        // for instead of asserted at once.
        waitFor(() -> main.getString(R.string.toast_tip20).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fileChooserHandsAGalleryPickToThePage() throws Exception {
        signedIn("1002");
        AuthorizeWebView page = Robolectric.buildActivity(AuthorizeWebView.class).setup().get();
        WebView web = page.findViewById(R.id.holderWebView);
        // A one-element array lets the lambda store what it receives, since a lambda can only
        // capture effectively final locals.
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> picked[0] = uris;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        // Item 1 of the dialog the page shows leads to the gallery, launched as an ACTION_CHOOSER
        // intent for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7.jpg");
        // Returning RESULT_OK with the picked Uri must reach the page's callback as a one-element
        // array.
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked[0]);
    }
}
