/*
 * Small file helpers: checking for and deleting the file DownloadHelper maps a URL to, reading a
 * stream into bytes and updating a file's modification time.
 */
package com.bratetra.other;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class FileUtils {

	public static boolean fileExists(Context ctx, String url) {
		File f = new File(DownloadHelper.getDownloadFilePath(ctx, url));
		if (f != null && f.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, then closes both streams; if a read
	 * throws, the input is left open for the caller.
	 */
	public static byte[] readAll(final InputStream input) throws Exception {
		byte[] buffer = new byte[1024];
		int counts = -1;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		while ((counts = input.read(buffer)) != -1) {
			output.write(buffer, 0, counts);
		}
		byte[] data = output.toByteArray();
		output.close();
		input.close();
		return data;
	}

	public static void touchFile(String path) {
		File file = new File(path);
		// The boolean result is ignored, so a missing file fails silently.
		file.setLastModified(System.currentTimeMillis());
	}

	public static void deleteCachedFile(Context ctx, String url) {
		if (fileExists(ctx, url)) {
			File file = new File(DownloadHelper.getDownloadFilePath(ctx,
					url));
			file.delete();
		}
	}
}
