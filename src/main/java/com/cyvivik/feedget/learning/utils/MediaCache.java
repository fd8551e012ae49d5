/*
 * Maps a media relative URL to a file under the app's files directory and the download engine's
 * base path, or reads it from the assets when the engine says media are stored there. It decodes
 * images, reads text and HTML files into strings with the engine's encoding, reports free internal
 * space, and unzips downloaded packs with progress callbacks. Most read failures are swallowed and
 * come back as null, false or -1.
 */
package com.cyvivik.feedget.learning.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.text.Spanned;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.downloader.v2.listeners.UnzipProgressListener;
import com.cyvivik.feedget.learning.downloader.v2.utils.FilesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class MediaCache
{
	// Constant
	protected static final int BUFFER_SIZE = 1024;
	protected static final double APPROXIMATE_UNZIP_FACTOR = 4.2;

	// Field
	private static final String TAG = MediaCache.class.getSimpleName();

	/**
	 * Supplies the files and cache directories and, for the asset case, the AssetManager.
	 */
	private final Context mContext;

	// Constructor
	public MediaCache(Context context)
	{
		mContext = context;
	}

	// API
	public boolean isMediaFileAvailableLocally(String relativeUrl) 
	{
		// Checks only downloaded storage, never the assets.
		File file = getInternalFile(relativeUrl);
		return file.exists();
	}

	public String getMediaLocalPath(String mediaRelativeUrl)
	{
		File file = getInternalFile(mediaRelativeUrl);
		return file.getAbsolutePath();
	}
	
	public File getInternalFile(String relativeUrl)
	{
		// The path is filesDir, then the engine's downloaded base path joined by
		// FilesUtils.buildPath, then relativeUrl.
		return new File(FilesUtils.buildPath(getFilesDir().getPath(),
				KTLearningApplication.getInstance().getMediaDownloadEngine().getMediaDownloadedFullBasePath()), relativeUrl);
	}

	public File getFilesDir()
	{
		return mContext.getFilesDir();
	}

	public File getCacheDir()
	{
		return mContext.getCacheDir();
	}

	public boolean createTreeDirectoriesFor(File path)
	{
		// True if the directory already exists or mkdirs created it.
		return path.exists()?true:path.mkdirs();
	}

	/**
	 * <b>Must not run on the UI thread</b>
	 */
	public Bitmap getMediaImage(String mediaRelativeUrl, ImageSize targetImageSize) 
	{
		Bitmap bitmap = null;
	    // The asset branch decodes at full size and ignores targetImageSize. Any exception, such
	    // as a missing asset, leaves the bitmap null.
	    if (KTLearningApplication.getInstance().getMediaDownloadEngine().areMediaStoredInAsset())
	    {
			String path = new File(KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl(), mediaRelativeUrl).getPath();
			try
			{
	        	InputStream istream = mContext.getAssets().open(path);
	        	if (istream != null)
	        	{
	        		bitmap = BitmapFactory.decodeStream(istream);
	        		istream.close();
	        	}
			}
			catch (Exception e)
			{
			}
	    }
    	else 
		{
			// A missing file or an IOException from ImageDecoder gives null.
			File file = getInternalFile(mediaRelativeUrl);
			if (file.exists()) 
			{
				try
				{
					bitmap = ImageDecoder.decodeFile(file.toURI().toURL(), targetImageSize);
				}
				catch (IOException e)
				{
				}
			}
		}

	    return bitmap;
	}
	
	public String getMediaHTMLForWebView(Context context, String mediaRelativeUrl)
	{
		File file = getInternalFile(mediaRelativeUrl);
		String content = null;
		// A missing file gives null.
		if(!file.exists()) 
		{
		}
		else
			content = readFile(context, file);

		return content;
	}
	
	public Spanned getMediaHTMLForTextView(Context context, String mediaRelativeUrl)
	{
		File file = getInternalFile(mediaRelativeUrl);
		Spanned content = null;
		if(!file.exists()) 
		{
		}
		else
		{
			String tmp = readFile(context, file);
			content = Html.fromHtml(tmp);
		}

		return content;
	}
		
	/**
	 * Returns null if the file is null, missing or cannot be read. The whole file is loaded into
	 * memory before decoding.
	 */
	public static String readFile(Context context, File fileToRead)
	{
		String content = null;
		if(fileToRead != null && fileToRead.exists())
		{
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(fileToRead);
				byte[] buffer = convertInputStreamtoByteArray(fis);
				content = convertBytesToString(buffer);
			} 
			catch (FileNotFoundException e)
			{
			} 
			catch (IOException e)
			{
			}
			finally
			{
				if(fis != null)
					try { fis.close();} catch (IOException e) {}
			}
		}

		return content;
	}

	private static byte[] convertInputStreamtoByteArray(InputStream is) throws IOException 
	{
		byte[] data = null;
		if(is != null)
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();        

			byte[] buf = new byte[BUFFER_SIZE];
			int len = 0;
			// Reads in BUFFER_SIZE chunks until read returns -1 at end of stream.
			while ((len = is.read(buf, 0, BUFFER_SIZE)) != -1)
				bos.write(buf, 0, len);
			
			data = bos.toByteArray();
		}

		return data;
	}
	
	private static String convertBytesToString(byte[] buffer) throws IOException
	{
		// The charset name comes from the download engine. An unsupported name throws
		// UnsupportedEncodingException, an IOException that readFile catches and turns into null.
		return (buffer==null)?null:new String(buffer, KTLearningApplication.getInstance().getMediaDownloadEngine().getMediaEncoding());
	}
	
	@SuppressWarnings("deprecation")
	public static long getInternalAvailableSpaceInBytes()
	{
		// -1 means StatFs failed.
		long availableSpace = -1L;
		try
		{
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			stat.restat(Environment.getDataDirectory().getPath());
			// Both factors are cast to long before multiplying, since 1,000,000 blocks times 4096
			// bytes is about 4.1 billion, beyond int range.
			availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
		}
		catch (Exception e){ }

		return availableSpace;
	}

	/**
	 * Unzips the given ZIP file into the output directory, reporting progress to the listener.
	 *
	 * @param resourceZipPath the path to resource zip pack
	 * @param outPath Output path, for instance /storage/local/temp
	 */
    public boolean unzipFile(String resourceZipPath, String outPath, UnzipProgressListener unzipProgressListener) {
        FileInputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        try {
            File zipFile = new File(resourceZipPath);
            inputStream = new FileInputStream(resourceZipPath);
            zipInputStream = new ZipInputStream(inputStream);

            // A second handle, ZipFile, is opened only to count the entries. That count is the
            // denominator for progress.
            ZipFile zipFileForCount = new ZipFile(zipFile);
            int totalFileInZip = zipFileForCount.size();
            zipFileForCount.close();
            int nbFileZipped = 0;
            int nbFileUnzipped = 0;

            // The do-while expects at least one entry. With an empty archive entry is null,
            // getName throws NullPointerException, and the catch reports failure.
            ZipEntry entry = zipInputStream.getNextEntry();

            //---------------------------------------------------------------------
            // Progress
            //---------------------------------------------------------------------

            do {

                nbFileZipped++;

                String fileName = entry.getName();
                long zippedLength = (int) (APPROXIMATE_UNZIP_FACTOR * zipFile.length());

                File unzippedFile = new File(outPath + "/" + fileName);
                // Entries resolving outside the output directory are skipped and counted as not unzipped
                String outCanonicalPath = new File(outPath).getCanonicalPath() + File.separator;
                // The separator is appended so an output of /out does not match a sibling path
                // such as /outside/x.
                if (!unzippedFile.getCanonicalPath().startsWith(outCanonicalPath)) {
                    entry = zipInputStream.getNextEntry();
                    continue;
                }
                // Deletes any earlier copy so the entry's content replaces it.
                if (unzippedFile.exists()) unzippedFile.delete();
                // If a parent directory cannot be created, the method returns false without
                // calling onUnzipFinished.
                if (!createTreeDirectoriesFor(unzippedFile.getParentFile())) {
                    try { zipInputStream.closeEntry(); } catch (IOException e) { }
                    try { zipInputStream.close(); } catch (IOException e) {/* Don't really care of it */}
                    return false;
                }

                if (!entry.isDirectory()) {
                    FileOutputStream fos = new FileOutputStream(unzippedFile.getAbsolutePath());
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int lenght;

                    try {
                        /**
                         * Unzipping File
                         */
                        while ((lenght = zipInputStream.read(buffer)) != -1) {

                            fos.write(buffer, 0, lenght);
                        }
                        //---------------------------------------------------------------------
                        // Progress
                        //---------------------------------------------------------------------
                        nbFileUnzipped++;

                        if (unzipProgressListener != null) {
                            // Progress is a percentage of all entries. Example: the 3rd of 12
                            // entries gives 3 * 100 / 12f = 25.0.
                            float progress = nbFileUnzipped * 100 / (float) totalFileInZip;
                            unzipProgressListener.onUnzipProgress(progress);
                        }
                        //---------------------------------------------------------------------

                    } catch (IOException e) {
                        // The entry is not counted as unzipped, so the whole unzip reports failure
                    } finally {
                        fos.close();
                    }
                } else {
                    // Directory entries count as unzipped without writing anything.
                    nbFileUnzipped++;
                    if (unzipProgressListener != null) {
                        float progress = nbFileUnzipped * 100 / (float) totalFileInZip;
                        unzipProgressListener.onUnzipProgress(progress);
                    }
                }

                entry = zipInputStream.getNextEntry();

            } while (entry != null);

            zipInputStream.closeEntry();
            zipInputStream.close();

            // Skipped entries and failed writes leave the two counts unequal, so the result is
            // false.
            boolean success = nbFileZipped == nbFileUnzipped;
            if (unzipProgressListener != null) {
                unzipProgressListener.onUnzipFinished(success);
            }

            return success;
        }
        catch (Exception e)
        {
            // Closing the ZipInputStream also closes the FileInputStream under it, so only one of
            // them is closed.
            if (zipInputStream != null)
                try { zipInputStream.close(); } catch (IOException ioe) { }
            else if (inputStream != null)
                try { inputStream.close(); } catch (IOException ioe) { }
            if (unzipProgressListener != null) {
                unzipProgressListener.onUnzipFinished(false);
            }
            return false;
        }
    }
}
