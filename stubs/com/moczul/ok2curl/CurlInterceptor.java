// Stand-in for ok2curl (not served here): an OkHttp interceptor that logs each request as a curl command, then proceeds.
package com.moczul.ok2curl;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs every request to logcat (tag "Ok2Curl", debug level) as a curl command line with its
 * method, headers, body and URL, then lets the request go on unchanged.
 */
public class CurlInterceptor implements Interceptor {

    private static final String TAG = "Ok2Curl";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public CurlInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            Log.d(TAG, toCurl(request));
        } catch (IOException e) {
            Log.d(TAG, "Cannot build curl command for " + request.url(), e);
        }
        return chain.proceed(request);
    }

    private static String toCurl(Request request) throws IOException {
        StringBuilder curl = new StringBuilder("curl");
        curl.append(" -X ").append(request.method());

        RequestBody body = request.body();
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            curl.append(" -H ").append(quote(headers.name(i) + ": " + headers.value(i)));
        }
        MediaType contentType = body != null ? body.contentType() : null;
        if (contentType != null && headers.get("Content-Type") == null) {
            curl.append(" -H ").append(quote("Content-Type: " + contentType));
        }
        if (body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            Charset charset = contentType != null ? contentType.charset(UTF_8) : UTF_8;
            curl.append(" -d ").append(quote(buffer.readString(charset)));
        }
        curl.append(' ').append(quote(request.url().toString()));
        return curl.toString();
    }

    /** Single-quotes a shell argument. */
    private static String quote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
