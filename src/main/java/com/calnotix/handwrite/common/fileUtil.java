/*
 * Static file-system helpers used across the app: reading and writing text, copying and moving
 * files with a media rescan, zipping a directory tree, listing files recursively, testing paths
 * and hashing files or strings into fixed-width lowercase hex. createZip combines getSubFiles,
 * which flattens a tree into its files, with getRelativeFileName, which turns each file back into
 * a path below the source directory for the zip entry name. getFileEncryptStrExt chooses between
 * the private MD5 routine and the generic digest routine, and both pad their hex result with
 * leading zeros.
 */
package com.calnotix.handwrite.common;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.calnotix.handwrite.utils.CommUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class fileUtil {
    public static String readFileStr(String filename) {
        File file = new File(filename);
        // Missing paths and directories give an empty string, while a read error gives null, so
        // callers must tell the two apart.
        if (!file.exists()) {
            return "";
        }
        if (file.isDirectory()) {
            return "";
        }
        try {
            InputStream instream = new FileInputStream(filename);
            String content = "";
            // No charset is given, so bytes are decoded with the platform default, unlike
            // writeStrToLocalFile, which writes UTF-8.
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            char[] chunk = new char[1024];
            int len;
            // 分块读取，保留换行
            while ((len = buffreader.read(chunk)) != -1) {
                // Chunks are appended as read, so line breaks are kept exactly as stored.
                content += new String(chunk, 0, len);
            }
            buffreader.close();
            inputreader.close();
            instream.close();
            return content;
        } catch (Exception e) {
            Log.d("ReadFileError", e.getMessage());
            return null;
        }

    }

    /**
     * 获取文件的md5
     * @param file
     * @return
     */
    private static String getFileMd5(String file){
        String fileMd5 = "";
        BigInteger bi = null;

        try {
            File f = new File(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
             FileInputStream in = new FileInputStream(f);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
             in.close();
             // Signum 1 makes the digest a non-negative number, so toString(16) never shows a
             // minus sign. It does drop leading zero digits.
             bi = new BigInteger(1, digest.digest());
        }  catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
        // Any failure above leaves bi null, and the method then returns an empty string instead of
        // throwing.
        if (bi == null) {
            return fileMd5;
        }
        fileMd5 = bi.toString(16);
        int length = fileMd5.length();
        // Restores the dropped leading zeros: a 30-digit result gets two zeros prepended to reach
        // 32.
        for(int i=0;i<32-length;i++){
            fileMd5 = "0"+fileMd5;
        }

        return fileMd5;
    }

    /*
    判断并创建 atrDir
     */
    public static boolean tryCreateDir(String atrDir) {
        File file = new File(atrDir);
        // An existing path counts as success even when it is a regular file. Otherwise mkdirs
        // creates any missing parents and reports whether it succeeded.
        if (file.exists()) {
            return true;
        } else {

            if (!file.exists()) {
                return file.mkdirs();
            }
            return false;
        }
    }

    /*
	尝试实现移动文件
	 */
    public static boolean tryMoveFile(Context context, String srcFile, String destFile, boolean deleteSrc) {
        // Identical paths return true at once, which also keeps the copy below from opening the
        // same file for both reading and writing.
        if (srcFile.equals(destFile)) {
            return true;
        }
        if (tryCopyFile(srcFile, destFile)) {
            File file = new File(srcFile);
            if (deleteSrc) {
                // The source is deleted only after a full copy. The media scan runs whether or not
                // it was deleted, and a failed delete is not reported.
                file.delete();
            }
            updateFileFromDatabase(context, file);
            return true;
        }
        return false;
    }

    public static void updateFileFromDatabase( final Context context, final File file ) {
        // From KitKat on, the external storage root and the given file are rescanned through
        // MediaScannerConnection with an empty completion callback. Older versions instead
        // broadcast ACTION_MEDIA_MOUNTED for the whole storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context,
                    new String[] { Environment.getExternalStorageDirectory().toString() }, null,
                    null);
            MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() },
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } else {
            final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            context.sendBroadcast(intent);
        }
    }

    public static boolean tryCopyFile(String srcFile, String destFile) {
        File srcfile = new File(srcFile);
        // Directories and missing sources return false before any output file is created.
        if (srcfile.isDirectory()) {
            return false;

        }
        if (!srcfile.exists()) {
            return false;
        }

        try (FileInputStream fis = new FileInputStream(srcFile);
             FileOutputStream fos = new FileOutputStream(destFile)) {
            byte[] temp = new byte[1024];
            int i = 0;
            while ((i = fis.read(temp)) != -1) {
                fos.write(temp, 0, i);
            }
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 将数据写入指定的文件中  utf-8格式
     *
     * @param data
     */
    public static boolean writeStrToLocalFile(String data, String filePath) {

        // The stream overwrites any existing file and encodes data as UTF-8. Any exception is
        // printed and reported as false.
        try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "utf-8");
            BufferedWriter bw = new BufferedWriter(outputStreamWriter);
            bw.write(data);
            bw.flush();
            bw.close();

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 压缩文件
     *
     * @param sourcedir 传入文件路径
     * @param zipfile   需要生成的zip
     */
    public static boolean createZip(String sourcedir, String zipfile) {
        File zip = new File(zipfile);
        // Any old archive is removed first, so when sourcedir is not a directory the method
        // returns false with no zip left at that path.
        if (zip.exists()) {
            zip.delete();
        }

        try {
            File sourceFile = new File(sourcedir);
            if (!sourceFile.isDirectory()) {
                return false;
            }
            List<File> filelist = getSubFiles(new File(sourcedir));
            try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipfile))) {
                byte[] buf = new byte[1024];
                for (int i = 0; i < filelist.size(); i++) {
                    File sf = filelist.get(i);
                    System.out.println("Adding: " + sf.getPath() + sf.getName());
                    // Entry names come from getRelativeFileName, so sourcedir /sd/out and file
                    // /sd/out/img/a.png give img/a.png, and the archive mirrors the tree below
                    // sourcedir. Empty subdirectories get no entry, because getSubFiles lists
                    // files only.
                    ZipEntry ze = new ZipEntry(getRelativeFileName(sourcedir, sf));
                    ze.setSize(sf.length());
                    ze.setTime(sf.lastModified());
                    zos.putNextEntry(ze);
                    try (InputStream is = new BufferedInputStream(new FileInputStream(sf))) {
                        int readLen = 0;
                        while ((readLen = is.read(buf, 0, 1024)) != -1) {
                            zos.write(buf, 0, readLen);
                        }
                    }
                    System.out.println("done...");
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            zip.delete(); // 不留下残缺的zip
        }
        return false;
    }

    /**
     * 获取所有的文件
     *
     * @param dir
     * @return
     */
    public static List<File> getSubFiles(File dir) {
        List<File> fileList = new ArrayList<File>();

        // listFiles returns null for an unreadable directory or a non-directory, which makes the
        // loop throw. createZip checks isDirectory before calling this.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                fileList.add(files[i]);
            }
            if (files[i].isDirectory()) {
                fileList.addAll(getSubFiles(files[i]));
            }

        }
        return fileList;
    }


    /*
    获取这个目录下所有的这个ext的文件列表
     */

    public static ArrayList<File> getSubFilesByExt(File dir, String ext) {
        ArrayList<File> fileList = new ArrayList<File>();
        // Unlike getSubFiles, a non-directory yields an empty list. ext is matched as a plain name
        // suffix, so txt also matches a name like atxt.
        if (!dir.isDirectory()) return fileList;
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                if (files[i].getName().endsWith(ext)) {
                    fileList.add(files[i]);
                }
            } else if (files[i].isDirectory()) {
                ArrayList<File> subList = getSubFilesByExt(files[i], ext);
                if (subList.size() > 0)
                    fileList.addAll(subList);
            }

        }
        return fileList;
    }

    public static String getRelativeFileName(String baseDir, File realFileName) {
        File base = new File(baseDir);
        File file = realFileName;
        String ret = realFileName.getName();
        // Walks up one parent at a time, prefixing each folder name, until it reaches base. A file
        // outside base gets its full path back to the root.
        while (true) {
            file = file.getParentFile();
            if (file == null)
                break;
            if (file.equals(base))
                break;
            else {
                ret = file.getName() + "/" + ret;
            }
        }
        return ret;
    }

    /**
     * 判断文件夹是否存在
     */
    public static boolean dirIsExist(String dirPath) {
        // Returns true only for an existing directory; null, empty and regular-file paths give
        // false.
        if (stringIsNullOrEmpty(dirPath))
            return false;
        File file = new File(dirPath);
        if (!file.isDirectory())
            return false;
        return file.exists();
    }

    public static boolean fileIsExist(String filePath) {
        if (stringIsNullOrEmpty(filePath))
            return false;
        File file = new File(filePath);
        // Mirror of dirIsExist: only an existing path that is not a directory gives true.
        if (file.isDirectory()) {
            return false;
        }
        return file.exists();
    }

    public static String getFileExt(String Filename) {
        File file =new File(Filename);
        Filename = file.getName();
        // With no dot, lastIndexOf gives -1 and the whole name comes back. a.tar.gz gives gz, and
        // a name starting with a dot such as .xml gives xml.
        return Filename.substring(Filename.lastIndexOf(".") + 1);
    }

    public static String getFileNameWithNoExt(String Filename) {
        File file =new File(Filename);
        Filename = file.getName();
        int dot = Filename.lastIndexOf(".");
        // Cuts at the last dot only, so a.tar.gz gives a.tar, and a name without a dot is returned
        // unchanged.
        return dot < 0 ? Filename : Filename.substring(0,dot);
    }
    /**
     * @param file 文件
     * @param algorithm 加密算法 （枚举)
     * @param fixLength 固定长度
     * @return
     */
    public static String getFileEncryptStr(File file, CommUtil.EncryptType algorithm, int fixLength){
        // CommUtil maps the enum to a MessageDigest algorithm name. An empty name or an unknown
        // algorithm returns null, as do a missing file and a read error.
        String encryptAlgorithmStr = CommUtil.getEncryptStr(algorithm);
        if(TextUtils.isEmpty(encryptAlgorithmStr)){
            return null;
        }
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance(encryptAlgorithmStr);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // 缓存8K
        byte[] buffer = new byte[8192];
        int len = 0;
        try {
            while ((len = fis.read(buffer)) > 0) {
                messageDigest.update(buffer, 0, len);
            }
            byte[] b = messageDigest.digest();
            BigInteger bigInt = new BigInteger(1, b);
            String encryptResultStr = bigInt.toString(16);
            // Left-pads to fixLength by formatting with spaces and then turning them into zeros.
            // For example, fixLength 64 with a 62-digit hash prepends two zeros.
            return String.format("%" + fixLength + "s", encryptResultStr).replace(' ', '0');
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // The stream is closed here whether the digest succeeded or failed.
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getStringMd5(String input){
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] inputByteArray = input.getBytes("UTF-8");
            messageDigest.update(inputByteArray);
            byte[] resultByteArray = messageDigest.digest();
            StringBuilder stringBuilder = new StringBuilder(40);
            for (byte b : resultByteArray) {
                int unsignByte = b & 0xff;
                // 不足两位的十六进制数前补0
                if (unsignByte >> 4 == 0) {
                    stringBuilder.append("0").append(Integer.toHexString(unsignByte));
                } else {
                    stringBuilder.append(Integer.toHexString(unsignByte));
                }
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            // Any failure, including a null input, is rethrown as an unchecked exception instead
            // of returning a value.
            throw new RuntimeException(e);
        }
    }


    public static String getFileEncryptStrExt(String filePath, CommUtil.EncryptType encryptType){
        // MD5 results are 32 hex digits and SHA256 results 64. This length is only passed on for
        // SHA256, because the MD5 routine pads to 32 itself.
        final int fixLengthAll = encryptType == CommUtil.EncryptType.MD5 ? 32 : 64;

        File file = new File(filePath);
        String fileHash = "";
        if(file.exists()){
            switch (encryptType){
                case MD5:
                    fileHash = getFileMd5(filePath);
                    break;
                case SHA256:
                    fileHash = getFileEncryptStr(file, CommUtil.EncryptType.SHA256, fixLengthAll);
                    break;
                // Other types and missing files give an empty string, while getFileEncryptStr
                // failures give null.
                default: fileHash = ""; break;
            }
        }

        return fileHash;
    }

    public static boolean stringIsNullOrEmpty(String temp) {
        return temp == null || "".equals(temp);
    }

    public static boolean isAllFileExists(String filePath,String mp3File){
        File file=new File(filePath);

        File mp3=new File(filePath+File.separator+mp3File);
        // The thumbnail name uses the text before the first dot, e.g. song.mp3 expects
        // thumb_song.png beside song.mp3 and metadata.json.
        File picture=new File(filePath+File.separator+com.calnotix.handwrite.common.file.ThumbImgPrefix+mp3File.split("\\.")[0]+".png");
        File metaData=new File(filePath+"/metadata.json");

        // A missing, unreadable or empty directory fails before any of the three files is checked.
        if(file.listFiles()==null||file.listFiles().length==0){
            return false;
        }else {
           if(!mp3.exists())
               return false;
           if(!picture.exists())
               return false;
           if(!metaData.exists())
               return false;

            return true;
        }
    }
    /**
     * 把输入流写入指定的本地文件
     * @param path  指定本地路径
     * @param is    输入流

     * @return
     */

    public static boolean writeFile(String path, InputStream is) throws IOException {
        boolean isSuccess = false;
        try (OutputStream os = new FileOutputStream(path)) {
            // Copies in 4112-byte chunks. The input stream is closed only when the copy completes,
            // and IOExceptions other than FileNotFoundException propagate to the caller.
            byte[] bytes = new byte[1024 * 4 + 16];
            int len = -1;
            while ((len = is.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }

            is.close();
            os.flush();
            isSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        }
        return isSuccess;
    }
}
