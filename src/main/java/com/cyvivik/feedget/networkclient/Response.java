package com.cyvivik.feedget.networkclient;

/**
 * Result of a request answered by the server: its HTTP status and, for a download, the path of the
 * written file.
 */
public class Response {

    protected final int mStatusCode;
    protected final String mDiskPath;

    public Response(int statusCode, String diskPath) {
        mStatusCode = statusCode;
        mDiskPath = diskPath;
    }

    /**
     * True for any status outside 2xx.
     */
    public boolean isError() {
        return mStatusCode < 200 || mStatusCode >= 300;
    }

    /**
     * Null when nothing was written.
     */
    public String getDiskPath() {
        return mDiskPath;
    }
}
