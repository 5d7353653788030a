package org.renralor.android.csepeltechno.tools;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class Tools {

	/**
	 * The text's UTF-8 bytes, between the buffer's position and limit.
	 */
	public static ByteBuffer convertToUtf8(String text) {
		return Charset.forName("UTF-8").encode(text);
	}
}
