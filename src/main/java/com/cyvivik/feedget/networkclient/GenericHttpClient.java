package com.cyvivik.feedget.networkclient;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Small HTTP client over OkHttp. Calls are synchronous, so they must not run on the UI thread.
 */
public class GenericHttpClient {

    private static final String TAG = GenericHttpClient.class.getSimpleName();
    private static final char INTERROGATION_POINT = '?';
    protected static final int BUFFER_SIZE = 8192;

    private static boolean sDebugMode = false;

    protected final OkHttpClient mOkHttpClient;

    public interface SaveToDiskProgressionListener {
        /**
         * Called after each written chunk. totalBytes is -1 when the server gives no length.
         */
        void onProgress(String diskPath, int bytesWrote, long totalBytes);
    }

    public GenericHttpClient(String baseUrl) {
        mOkHttpClient = new OkHttpClient();
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /**
     * GETs url (with the encoded params, if any, as query) and streams the body into the file at
     * diskPath. A non-2xx answer writes nothing and gives an error response without disk path.
     *
     * @return null when the request or the writing fails; the file may then be partly written
     */
    public Response getAndWriteToDisk(URL url, ParameterMap params, Context context, String diskPath,
                                      SaveToDiskProgressionListener listener) {
        String urlString = url.toString();
        if (params != null) {
            urlString += INTERROGATION_POINT + params.urlEncode();
        }
        Request request = new Request.Builder().url(urlString).get().build();

        Response response = null;
        okhttp3.Response httpResponse = null;
        try {
            httpResponse = mOkHttpClient.newCall(request).execute();
            if (!httpResponse.isSuccessful()) {
                if (sDebugMode) Log.w(TAG, "GET " + urlString + " answered " + httpResponse.code());
                response = new Response(httpResponse.code(), null);
            } else {
                ResponseBody body = httpResponse.body();
                long totalBytes = body.contentLength();
                InputStream input = body.byteStream();
                OutputStream output = new FileOutputStream(diskPath);
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int bytesWrote = 0;
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                        bytesWrote += read;
                        if (listener != null) {
                            listener.onProgress(diskPath, bytesWrote, totalBytes);
                        }
                    }
                } finally {
                    output.close();
                }
                response = new Response(httpResponse.code(), diskPath);
            }
        } catch (IOException e) {
            if (sDebugMode) Log.e(TAG, "GET " + urlString + " to " + diskPath + " failed", e);
            response = null;
        } finally {
            if (httpResponse != null) {
                httpResponse.close();
            }
        }
        return response;
    }
}
