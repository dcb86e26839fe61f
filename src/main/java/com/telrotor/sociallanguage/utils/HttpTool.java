/*
 * Performs blocking HTTP requests: multipart uploads and posts through the Apache client, GET
 * queries built by string concatenation, a byte download through HttpURLConnection, and a sound
 * file download to app storage. Each call builds a fresh client, sends a user agent made from the
 * app version, device model and OS release, and returns null or nothing on failure instead of
 * throwing, so callers must check for a null response. Connect and read timeouts are set only on
 * the POST paths; the GET and download helpers use the defaults.
 */
package com.telrotor.sociallanguage.utils;

import android.os.Build;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.view.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public class HttpTool {

    /**
     * socket time out
     */
    private static final int SOCKET_TIME_OUT = 10000;

    /**
     * Connect timeout in milliseconds, shared by uploadFile and doPost.
     */
    private static final int CONNECTION_TIME_OUT = 10000;

    /**
     * Read timeout of 30 seconds, used only by uploadFile; doPost uses SOCKET_TIME_OUT.
     */
    private static final int SOCKET_DOWNLOAD_TIME_OUT = 30000;

    private static final String TAG = "HttpTool";

    /**
     * Returns the raw response, or null when execution throws; reading the entity is left to the
     * caller.
     */
    public static HttpResponse uploadFile(String uri, MultipartEntity entity) {

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(uri);
        // Timeouts are set by their raw parameter names, in milliseconds.
        httpclient.getParams().setParameter("http.connection.timeout", CONNECTION_TIME_OUT);
        httpclient.getParams().setParameter("http.socket.timeout", SOCKET_DOWNLOAD_TIME_OUT);
        httpclient.getParams().setParameter(HttpProtocolParams.USER_AGENT, getUserAgent());

        httppost.setEntity(entity);

        HttpResponse response = null;
        try {
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Logger.d(TAG, e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d(TAG, e.toString());
        }

        return response;
    }


	/**
	 * Reads exactly Content-Length bytes. When the length is 0 or unknown (-1), no buffer is
	 * allocated, the loop does not run, and null is returned. A body shorter than Content-Length,
	 * or an I/O error while reading, also gives null.
	 */
	public static byte[] downloadFile(String stringUrl) {
        byte[] data = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(stringUrl);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // getInputStream throws IOException for status codes of 400 and above, so an error
            // reply lands in the catch below and gives null.
            inputStream = urlConnection.getInputStream();

            int contentSize = urlConnection.getContentLength();
            Logger.d(TAG, "Content size [" + contentSize + "]");
            if (contentSize > 0) {
                data = new byte[contentSize];
            }

            int readSize = 0;
            int pos = 0;
            // Example: a Content-Length of 1000 sent as 600 then 400 bytes ends with pos 1000; if
            // the stream ends after 600, read returns -1, pos becomes 599 and the check below
            // yields null.
            while ((readSize != -1) && (pos < contentSize)) {
                readSize = inputStream.read(data, pos, contentSize - pos);
                pos += readSize;
            }
            if (pos < contentSize) {
                data = null;
            }
        } catch (MalformedURLException e) {
            // A bad URL string fails before any buffer is allocated, so data stays null.
            Logger.d(TAG, e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            data = null;
            Logger.d(TAG, e.toString());
            e.printStackTrace();
        } finally {
            // Stream and connection are released on every path, including errors.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.d(TAG, e.toString());
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return data;
    }


    /**
     * A null entity sends a POST with no body; the response comes back unread, or null on a
     * protocol or I/O error.
     */
    public static HttpResponse doPost(String uri, HttpEntity entity) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response = null;

        httpclient.getParams().setParameter("http.connection.timeout", CONNECTION_TIME_OUT);
        httpclient.getParams().setParameter("http.socket.timeout", SOCKET_TIME_OUT);
        httpclient.getParams().setParameter(HttpProtocolParams.USER_AGENT, getUserAgent());

		HttpPost httppost = new HttpPost(uri);

		if (entity != null) {
			httppost.setEntity(entity);
		}
		try {
			response = httpclient.execute(httppost);

		} catch (ClientProtocolException e) {
            e.printStackTrace();
            Logger.d(TAG, e.toString());
		} catch (IOException e) {
            e.printStackTrace();
            Logger.d(TAG, e.toString());
		}

		return response;
	}

    public static  HttpResponse doGet(String uri, String paramKey, String paramValue) {
        // Key and value are joined without URL encoding, so callers must pass encoded text; key id
        // with value 7 gives uri?id=7.
        HttpGet httpGet = new HttpGet(uri + "?"+paramKey + "=" + paramValue);
        HttpResponse response = null;

        try {
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter(HttpProtocolParams.USER_AGENT, getUserAgent());
            response = client.execute(httpGet);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }


    public static  HttpResponse doGetMoreParams(String uri, String paramKey, String paramValue, String paramKey2, String paramValue2, String paramKey3, String paramValue3) {
        // Builds uri?k1=v1&k2=v2&k3=v3 with the same unencoded joining as doGet.
        HttpGet httpGet = new HttpGet(uri + "?" + paramKey + "=" + paramValue
                + "&" + paramKey2 + "=" + paramValue2
                + "&" + paramKey3 + "=" + paramValue3);
        HttpResponse response = null;

        try {
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter(HttpProtocolParams.USER_AGENT, getUserAgent());
            response = client.execute(httpGet);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The file is written only if it does not exist yet and the reply is 200 OK; a copy that fails
     * partway is deleted, so a later call fetches it again. Otherwise the existing file is kept and
     * the response body is discarded.
     */
    public static void downloadsound(String urlString , String filename){
        try {
            HttpGet httpGet = new HttpGet(urlString);
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter(HttpProtocolParams.USER_AGENT, getUserAgent());
            HttpResponse response = client.execute(httpGet);
            HttpEntity entity = null;
            if(response != null){
                entity = response.getEntity();
                InputStream is = entity.getContent();
                try {
                    // The path is fixed under the app's data directory with .amr appended;
                    // createNewFile throws IOException if the sound folder does not exist yet,
                    // which the outer catch absorbs.
                    File file = new File("/data/data/com.telrotor.sociallanguage/sound/"+filename+".amr");
                    if(!file.exists() && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                        file.createNewFile();
                        OutputStream output = new FileOutputStream(file);
                        // Set only after the copy and flush both succeed, which is what the inner
                        // finally checks before deleting.
                        boolean complete = false;
                        try {
                            byte[] buffer = new byte[4*1024];
                            int temp = 0;
                            while((temp = is.read(buffer))!=-1)
                                output.write(buffer,0,temp);
                            output.flush();
                            complete = true;
                        } finally {
                            try {
                                output.close();
                            } finally {
                                if (!complete) {
                                    file.delete();
                                }
                            }
                        }
                    }
                } finally {
                    // The response stream is closed even when the file already exists or the
                    // status is not 200.
                    is.close();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private static String getUserAgent() {
        // A package version V, model M and release R give "sociallanguage/V (M; Android R)".
        final String videplusPackageVersion = SplashActivity.PACKAGE_VERSION;
        return String.format("sociallanguage/%s (%s; Android %s)", videplusPackageVersion, Build.MODEL, Build.VERSION.RELEASE);
    }
}
