/*
 * Static helpers for files: finding and deleting a named file in the app's cache directory, moving
 * a file into a directory by copying its bytes and then deleting the source, and joining two path
 * strings when either part may be empty.
 */
package com.cyvivik.feedget.learning.downloader.v2.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * use this utils class to handle files operation
 * 
 */
public class FilesUtils {

	public static String getTempZipPath(Context c,
			String zipFileNameWithCompleteExtension) {
		File myDir = new File(c.getCacheDir(), zipFileNameWithCompleteExtension);
		return myDir.getAbsolutePath();
	}

	public static boolean deleteTempFile(Context c,
			String zipFileNameWithCompleteExtension) {
		// Starts true so a file that does not exist counts as deleted; only the delete() result
		// for an existing file can make it false.
		boolean isDeleted = true;
		String localPath = getTempZipPath(c, zipFileNameWithCompleteExtension);
		File zipFile = new File(localPath);
		if (zipFile.exists()) {
			isDeleted = zipFile.delete();
		}
		return isDeleted;
	}
	
	public static void moveFile(File src,File dst){
		try {
			// dst is treated as a directory. It is created with its parents if absent, and the
			// copy is written to dst/src.getName().
			if(!dst.exists()){
				dst.mkdirs();
			}
			
	    InputStream in = new FileInputStream(src.getPath());
	    try {
	    OutputStream out = new FileOutputStream(new File(dst, src.getName()));
	    try {

	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    // read returns -1 at end of stream, and each pass writes only the len bytes actually read,
	    // so a short last chunk carries no stale bytes from the buffer.
	    while ((len = in.read(buf)) != -1) {
	        out.write(buf, 0, len);
	    }
	    out.flush();
	    } finally {
	        out.close();
	    }
	    } finally {
	        in.close();
	    }

	    // The source is deleted only after both streams have closed without an exception; any
	    // earlier exception jumps to the catch blocks and src stays in place.
	    src.delete();
	    
		} catch (FileNotFoundException e) {
			Log.e("tag", e.getMessage());
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}
	}
	
	public static String buildPath(String path1, String path2) {
        File file;

        // Example: ("/a", "b") gives "/a/b", ("/a", "") gives "/a", (null, "b") gives "b", and two
        // empty or null parts throw.
        if (!TextUtils.isEmpty(path1)) {
            file = new File(path1);

            if (!TextUtils.isEmpty(path2)) {
                file = new File(file, path2);
            }
        } else if (!TextUtils.isEmpty(path2)) {
            file = new File(path2);
        } else {
            throw new NullPointerException("both pathBase and pathEnd are null");
        }

        return file.getPath();
    }
}
