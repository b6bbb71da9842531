/*
 * Exercises the shared helpers. errorlog writes one JSON object per line to today's log file.
 * fileUtil hashes files with MD5 and SHA-256. A zip round trip goes through fileUtil.createZip,
 * the local download server and ZipUtil, and is followed by moving and reading files.
 */
package com.calnotix.handwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnotix.handwrite.bean.LogCommInfo;
import com.calnotix.handwrite.common.errorlog;
import com.calnotix.handwrite.common.file;
import com.calnotix.handwrite.common.fileUtil;
import com.calnotix.handwrite.common.global;
import com.calnotix.handwrite.setting.HelpActivity;
import com.calnotix.handwrite.utils.CommUtil;
import com.calnotix.handwrite.utils.JsonUtil;
import com.calnotix.handwrite.utils.ZipUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class UtilTest extends AppTestBase {

    @Test
    public void logsAreJsonLinesInADailyFile() throws Exception {
        // file.tryCreateExtDir needs a Context, and a HelpActivity supplies one so the external
        // folders exist before anything is logged.
        file.tryCreateExtDir(Robolectric.buildActivity(HelpActivity.class).setup().get());
        global.uid = "1001";
        errorlog.writelog("first");
        errorlog.writeJsonObj(java.util.Collections.singletonMap("imageName", "XXYT_1"));
        // Writing null adds no line: the asserts expect the map's line last and the "first" line
        // just before it.
        errorlog.writeJsonObj(null);
        List<String> lines = Files.readAllLines(new File(errorlog.getTodayLogPath()).toPath());
        JSONObject last = new JSONObject(lines.get(lines.size() - 1));
        assertEquals("first", new JSONObject(lines.get(lines.size() - 2)).getString("_content"));
        assertEquals("1001", last.getString("_userId"));
        // A map is stored as a JSON string inside _content, so it is parsed a second time to reach
        // imageName.
        assertEquals("XXYT_1", new JSONObject(last.getString("_content")).getString("imageName"));
        // Wrapping one line in brackets makes a one-element JSON array that JsonUtil maps onto
        // LogCommInfo.
        assertEquals("1001", JsonUtil.readJsonArray(LogCommInfo.class, "[" + lines.get(0) + "]").get(0).get_userId());
    }

    @Test
    public void hashesUseTheRightAlgorithms() throws Exception {
        File f = tmp.newFile("a.txt");
        Files.write(f.toPath(), "abc".getBytes());
        // Digests are lowercase hex: 32 digits for MD5 and 64 for SHA-256. getStringMd5 on the
        // same text gives the same value as hashing the file.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", fileUtil.getFileEncryptStrExt(f.getPath(), CommUtil.EncryptType.MD5));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                fileUtil.getFileEncryptStrExt(f.getPath(), CommUtil.EncryptType.SHA256));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", fileUtil.getStringMd5("abc"));
        // a path that exists but can't be read as a file has no hash
        assertEquals("", fileUtil.getFileEncryptStrExt(tmp.getRoot().getPath(), CommUtil.EncryptType.MD5));
    }

    @Test
    public void zipDownloadAndUnpackRoundTrip() throws Exception {
        File src = tmp.newFolder("sample");
        Files.write(new File(src, "XXYT_1.txt").toPath(), "strokes".getBytes());
        // createZip takes a folder and a target path and returns true on success. The zip goes
        // into the download folder so the server can serve it as /download/pack.zip.
        assertTrue(fileUtil.createZip(src.getPath(), new File(downloads, "pack.zip").getPath()));
        File got = tmp.newFolder("got");
        ZipUtil.downloadZipFile_Http(platform.url() + "/download/pack.zip", got.getPath(), RuntimeEnvironment.getApplication());
        // The download keeps the name pack.zip inside got. Unzipping into that same folder puts
        // XXYT_1.txt at its top level.
        ZipUtil.UnZipFolder(new File(got, "pack.zip").getPath(), got.getPath(), RuntimeEnvironment.getApplication());
        assertEquals("strokes", new String(Files.readAllBytes(new File(got, "XXYT_1.txt").toPath())));
        // tryMoveFile reports true and leaves nothing at the source path, which the assert two
        // lines down checks.
        assertTrue(fileUtil.tryMoveFile(RuntimeEnvironment.getApplication(), new File(got, "XXYT_1.txt").getPath(), new File(got, "moved.txt").getPath(), true));
        assertEquals("strokes", fileUtil.readFileStr(new File(got, "moved.txt").getPath()));
        assertTrue(!new File(got, "XXYT_1.txt").exists());

        // a file is no folder to zip; line breaks and names without a dot stay whole
        assertTrue(!fileUtil.createZip(new File(got, "moved.txt").getPath(), new File(got, "one.zip").getPath()));
        Files.write(new File(got, "two.txt").toPath(), "a\nb\n".getBytes());
        assertEquals("a\nb\n", fileUtil.readFileStr(new File(got, "two.txt").getPath()));
        assertEquals("README", fileUtil.getFileNameWithNoExt("sample/README"));
    }
}
