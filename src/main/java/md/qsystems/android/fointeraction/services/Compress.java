/*
 * Gzip-compresses and decompresses byte arrays entirely in memory; both methods swallow any
 * IOException and return null in that case instead of throwing.
 */
package md.qsystems.android.fointeraction.services;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Compress {

	private static final String TAG = Compress.class.getName();

	public static byte[] compress(byte[] in) {
		byte[] result = null;
		try {

			ByteArrayOutputStream obj = new ByteArrayOutputStream();

			OutputStream gzip = new GZIPOutputStream(obj);

			gzip.write(in);

			gzip.flush();

			// Closing the gzip stream writes the gzip trailer, so toByteArray must come after it
			// or the output would be incomplete.
			gzip.close();

			obj.close();

			result = obj.toByteArray();

		} catch (IOException e) {

		}

		return result;

	}

	public static byte[] extract(byte[] in) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] out = null;
		try {
			ByteArrayInputStream obj = new ByteArrayInputStream(in);

			InputStream gzip = new GZIPInputStream(obj);

			byte[] buffer = new byte[1024 * 64];

			int bytesRead = 0;

			// Copies in 64 KB chunks until read returns -1 at the end of the compressed data.
			while ((bytesRead = gzip.read(buffer)) != -1) {

				baos.write(buffer, 0, bytesRead);
			}

			out = baos.toByteArray();

			gzip.close();

			baos.close();

		} catch (IOException e) {

		}

		return out;
	}

}
