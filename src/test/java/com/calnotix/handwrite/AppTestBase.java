/*
 * Shared Robolectric setup for the app's tests: before each test it starts a PlatformStandIn on
 * the accounts file with fresh temporary download and store folders, points the urls roots at it
 * and serves a version file matching the installed version, and after each test it stops it. Tests
 * drive activities on the main looper while the app's own worker threads talk to the server, and
 * waitFor and nextStarted bridge the two by idling the looper until a condition holds.
 */
package com.calnotix.handwrite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.calnotix.handwrite.common.global;
import com.calnotix.handwrite.common.urls;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import platform.PlatformStandIn;

/** Starts the platform stand-in, points the app at it and grants storage, as every job's test needs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected PlatformStandIn platform;
    protected File downloads;

    @Before
    public void startPlatform() throws Exception {
        downloads = tmp.newFolder("download");
        // The accounts file path is relative, so the tests must run from the project folder.
        platform = new PlatformStandIn(new File("stubs/platform/accounts.tsv"), downloads, tmp.newFolder("store"));
        urls.cn_rootUrl = platform.url();
        urls.updateCnUrl = platform.url() + "/";
        urls.updateHkUrl = platform.url() + "/";
        urls.uploadRootUrl = platform.url();
        // initUrls is called only after the roots are replaced, so it sees the server's address.
        urls.initUrls(global.serverVersion);
        // By default the served version name equals the installed one; a test can call
        // serveVersion again to offer another.
        serveVersion(global.packageVersionCode);
        global.language = "cn";
        global.isSignin = false;
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopPlatform() {
        platform.stop();
    }

    protected void serveVersion(String versionName) throws Exception {
        // Writes the one-element JSON array under the download folder, e.g. serveVersion("1.0.0")
        // gives [{"apkData":{"versionName":"1.0.0"}}].
        Files.write(new File(downloads, "HandWrite_cn_output.json").toPath(),
                ("[{\"apkData\":{\"versionName\":\"" + versionName + "\"}}]").getBytes());
    }

    /** Runs the main looper until the condition holds, while the app's worker threads do their part. */
    protected static void waitFor(BooleanSupplier condition) throws Exception {
        boolean met = false;
        // At most 500 rounds of 20 ms, about ten seconds; the condition is tested before each
        // round and the assignment keeps its last result for the assertion.
        for (int i = 0; i < 500 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle lets main-thread work posted by the last step run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", met);
    }

    /** The next activity that this one started, waiting for the worker threads that start it. */
    protected static Intent nextStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
