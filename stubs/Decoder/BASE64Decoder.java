// Stand-in for the Decoder.BASE64Decoder class (a copy of sun.misc.BASE64Decoder, not served): hands on to java.util.Base64.
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	/**
	 * Decodes Base64 text, line breaks allowed (MIME); bad input throws IOException.
	 */
	public byte[] decodeBuffer(String s) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
