/*
 * Sends one local file plus text fields to a URL as a multipart/form-data POST and reports byte
 * progress, the response body and headers, or a failure code through a FileUploadListener. upload
 * performs the whole exchange on the calling thread and blocks until the reply is read. It also
 * stores its connection in the static conn field, so disconnectUpload can abort the most recent
 * upload from elsewhere.
 */
package com.calnotix.handwrite.utils;

import android.util.Log;

import com.calnotix.handwrite.common.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class FileUploader
{
    //"utf-8"编码
    private static final String CHARSET = "utf-8";
    /**
     * Multipart framing needs CRLF line ends; each part opens with PREFIX + BOUNDARY, and the body
     * closes with PREFIX + BOUNDARY + PREFIX.
     */
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * 300000 ms is 5 minutes to connect; the read timeout below allows 10 minutes per read.
     */
    private static final int TIME_OUT = 300000;
    private static final int READ_TIME_OUT = 600000;


    /**
     * Holds only the latest connection, so a second concurrent upload overwrites it and
     * disconnectUpload then reaches only that one.
     */
    public static HttpURLConnection conn = null;
    public static boolean isUploading=false;






    /**
     * Precondition: params must hold a non-empty "uid"; otherwise the loading dialog is hidden and
     * the method returns without any listener call. A null uploadFile sends nothing and fires no
     * callback. Otherwise onProgress may fire per chunk, then onFinish on HTTP 200, onFail with
     * the status on any other code, or onFail with 999 on an exception.
     */
    public static void upload(final String urlstr,
                              final File uploadFile,final Map<String, String> params,
                              final FileUploadListener listener)
    {
        if(params!=null&&params.containsKey("uid")) {
            if (utils.stringIsNullOrEmpty(params.get("uid"))) {
                CommonDialog.hideLoadDialog();
                return;
            }
        }
        else
        {
            CommonDialog.hideLoadDialog();
            return;
        }


        // A random UUID boundary is very unlikely to occur inside the file bytes or field values.
        String BOUNDARY = UUID.randomUUID().toString();

        HttpURLConnection connection = null;
        try
        {
            URL url = new URL(urlstr);
            connection = (HttpURLConnection) url.openConnection();
            conn = connection;
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(READ_TIME_OUT);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "utf-8");
            connection.setRequestProperty("connection", "keep-alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;"+"boundary=" + BOUNDARY);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Chunk length 0 picks the default chunk size, so the body streams out without being
            // buffered whole to compute Content-Length.
            connection.setChunkedStreamingMode(0);
            connection.setUseCaches(false);
            if (uploadFile != null)
            {
                OutputStream out = connection.getOutputStream();
                DataOutputStream dos = new DataOutputStream(out);

                /**
                 * 当文件不为空，把文件包装并且上传
                 */
                StringBuffer sb = new StringBuffer();
                sb.append(LINE_END);

                if(params!=null) {
                    for(Map.Entry<String, String> entry:params.entrySet())
                    {
                        sb.append(PREFIX);
                        sb.append(BOUNDARY);
                        sb.append(LINE_END);

                        // Field names and values are inserted as-is, with no escaping of quotes or
                        // CRLF.
                        sb.append("Content-Disposition: form-data; name=\""+entry.getKey()+"\""+LINE_END);
                        sb.append("Content-Type: text/plain; charset=utf-8"+LINE_END);
                        sb.append("Content-Transfer-Encoding: 8bit"+LINE_END);
                        sb.append(LINE_END);
                        sb.append(entry.getValue());
                        sb.append(LINE_END);
                    }
                }

                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                /*name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
                filename是文件的名字包含后缀名的 比如:abc.png*/
                sb.append("Content-Disposition: form-data; "+"name=\"file\"; "+ "filename=\""+uploadFile.getName()+"\""+LINE_END);
                sb.append("Content-Type: application/x-zip-compressed; charset=utf-8"+LINE_END);
                sb.append(LINE_END);
                // getBytes() uses the platform default charset, which is UTF-8 on Android,
                // matching the declared charset.
                dos.write(sb.toString().getBytes());
                try (InputStream is = new FileInputStream(uploadFile))
                {
                    byte[] bytes = new byte[1024];
                    int len=0;
                    // total is read once; progress = sent / total, e.g. a 2560-byte file reports
                    // 1024/0.4, 2048/0.8, 2560/1.0. An empty file never enters the loop, so no
                    // division by zero occurs.
                    long total = uploadFile.length();
                    Log.d("cky","total="+total);
                    long sent =0;
                    while((len=is.read(bytes))!=-1)
                    {
                        sent+=len;
                        dos.write(bytes, 0, len);
                        listener.onProgress(sent, sent * 1.0 / total);
                    }
                }
                // CRLF ends the file data, then --BOUNDARY-- closes the multipart body.
                dos.write(LINE_END.getBytes());
                byte[] end_data = (PREFIX+BOUNDARY+PREFIX+LINE_END).getBytes();
                dos.write(end_data);
                dos.flush();
                dos.close();
                /**
                 * 获取响应码 200=成功
                 * 当响应成功，获取响应的流
                 */
                int responseCode = connection.getResponseCode();
                Log.d("code",""+responseCode);
                if (responseCode == 200)
                {
                    // sb is reused for the response, and lines are joined without their line
                    // breaks.
                    sb.setLength(0);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line);
                    }
                    reader.close();
                    listener.onFinish(responseCode, sb.toString(),connection.getHeaderFields());
                }
                else
                {
                    Log.d("Header:",""+connection.getHeaderFields());
                    listener.onFail(responseCode, "");
                }
            }
        }
        catch (Exception e)
        {
            Log.d("uploadfile","Exception="+e.toString());
            // 999 is a local code for any thrown exception, not an HTTP status.
            listener.onFail(999, e.toString());
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }


    /**
     * Callbacks for upload, invoked on the uploading thread; progress is a fraction from 0 to 1.
     */
    public interface FileUploadListener
    {
        public void onFinish(int responseCode, String message, Map<String, List<String>> headers);
        public void onFail(int responseCode, String message);
        public void onProgress(long sentBytes, double progress);
    }




    /**
     * If no upload has run, conn is null and the resulting exception is only logged.
     */
    public static void disconnectUpload() {
        try {
            isUploading = false;
            conn.disconnect();
        }
        catch (Exception e)
        {
            Log.d("disconnectUpload","disconnectUploadERROR="+e.toString());
        }
    }




    //重写checkServerTrusted函数
    private static TrustManager myX509TrustManager = new X509TrustManager() {
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType)
                throws java.security.cert.CertificateException {

        }
        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType)
                throws java.security.cert.CertificateException {
        }
    };
}
