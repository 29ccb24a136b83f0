/*
 * A single static helper that copies an input stream into an output stream in 4096-byte chunks
 * until the input reports end of stream.
 */
package com.melratec.android.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class StreamSupport {
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Copies everything left in the input to the output. Neither stream is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		// Only -1 ends the loop; for example, 10000 bytes go out as 4096, 4096 and 1808.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		// Flushes because the stream stays open, so bytes held in an output buffer reach their
		// target before the caller goes on.
		out.flush();
	}
}
