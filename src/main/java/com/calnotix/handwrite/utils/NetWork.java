/*
 * Two blocking HTTP helpers that return the response body as a String. post sends a JSON object
 * with Apache HttpClient and never checks the status code. get issues a plain GET with
 * HttpURLConnection. Both log the URL to errorlog first and turn failures into a null or empty
 * result rather than throwing.
 */
package com.calnotix.handwrite.utils;

import android.net.ParseException;
import android.util.Log;

import com.calnotix.handwrite.common.errorlog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetWork {
	
	/**
	 * Returns the UTF-8 body for any status, or null when there is no entity or any exception
	 * occurs, including a null params.
	 */
	public static String post(String url , JSONObject params) {
		// 300000 ms, 5 minutes, for both connecting and each socket read.
		final int timeout = 300000;   
		BasicHttpParams httpParams = new BasicHttpParams(); 
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout); 
		HttpConnectionParams.setSoTimeout(httpParams, timeout); 
	    // A new client per call; the finally block shuts down its connection manager, so nothing
	    // is pooled between calls.
	    final HttpClient httpclient = new DefaultHttpClient(httpParams);    
	    final HttpPost httppost = new HttpPost(url);    
	    String rspJsonStr = null;
		errorlog.writelog("NetWork-----post()-----url=" + url);
	    try {   
	    	// params.toString() gives compact JSON, sent as UTF-8 application/json.
	    	StringEntity se = new StringEntity(params.toString(), "utf-8");   
	    	se.setContentEncoding("UTF-8");   
	    	se.setContentType("application/json"); 
	    	httppost.setEntity(se);   
	    	final HttpResponse response = httpclient.execute(httppost);   
	    	final HttpEntity entity = response.getEntity();   
	    	long len = 0;   
	        if (entity != null) {
	            // Used only for the log line; -1 when the server gives no length.
	            len = entity.getContentLength();   
	            rspJsonStr = EntityUtils.toString(entity, "UTF-8");
	            entity.consumeContent();
	        }   
	        System.out.println("请求地址: "+httppost.getURI());   
	        System.out.println("响应状态: "+response.getStatusLine());   
	        System.out.println("响应长度: "+len);   
	        System.out.println("响应内容: "+rspJsonStr);   
	    }   
	    catch (UnsupportedEncodingException e) {   
	        System.out.println("UnsupportedEncodingException!!"+e);   
	    }   
	    catch (ClientProtocolException e) {   
	        System.out.println("ClientProtocolException!!"+e);   
	    }   
	    catch (ParseException e) {   
	        System.out.println("ParseException!!"+e);   
	    }   
	    catch (IOException e) {   
	        System.out.println("IOException!!"+e);   
	    }   
	    catch (Exception e) {   
	        System.out.println("Exception!!"+e);   
	    }   
	    finally {   
	        httpclient.getConnectionManager().shutdown();   
	    }

		return rspJsonStr;
	}
	
	/**
	 * Returns the body lines joined without line breaks. It returns null for a bad URL, a failed
	 * connection or an error status, since getInputStream throws then. It returns an empty string
	 * if reading fails after the stream has opened.
	 */
	public static String get(String url) {   
		String rspJsonStr = "";
		try {
			URL requestUrl = new URL(url);
			errorlog.writelog("NetWork-----get()-----url=" + url);
			HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
			urlConnection.setRequestMethod("GET");
			InputStream inputStream = urlConnection.getInputStream();
			BufferedReader reader = null;
			try {
				if (inputStream != null) {
					// With no charset given, the reader decodes with the platform default, which
					// is UTF-8 on Android.
					reader = new BufferedReader(new InputStreamReader(inputStream));
				}
				StringBuilder buffer = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				rspJsonStr = buffer.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			Log.d("get",url+e.toString());
			rspJsonStr = null;
		}
		return rspJsonStr;
	}
}
