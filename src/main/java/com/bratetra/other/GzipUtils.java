/*
 * Compresses and decompresses whole byte arrays with gzip in memory; null input is returned
 * unchanged by both.
 */
package com.bratetra.other;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

	public static byte[] compress(byte[] data) throws IOException {
		byte[] retval = data;
		if (data != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(baos);
			gos.write(data);
			// Closing the gzip stream writes the trailer, so the bytes must be taken only after
			// this.
			gos.close();
			retval = baos.toByteArray();
			baos.close();
			gos.close();
		}
		return retval;
	}

	public static byte[] decompress(byte[] data) throws IOException {
		byte[] retval = data;
		if (data != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			// Input without a gzip header makes this constructor throw IOException.
			GZIPInputStream gis = new GZIPInputStream(bais);
			byte[] buffer = new byte[256];
			int n;
			// read returns -1 at the end of the stream; output is gathered in 256-byte chunks.
			while ((n = gis.read(buffer)) >= 0) {
				baos.write(buffer, 0, n);
			}
			retval = baos.toByteArray();
			baos.close();
			gis.close();
			bais.close();
		}
		return retval;
	}

}
