/*
 * Stand-in for the BASE64Decoder the app carried in its "Decoder" package (a copy of
 * sun.misc.BASE64Decoder): decodes base64 text, line breaks and other non-alphabet characters
 * ignored, over java.util.Base64's MIME decoder. Malformed input is an IOException, as it was.
 */
package Decoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

public class BASE64Decoder {

    /** Reads the stream to its end and returns the decoded bytes. */
    public byte[] decodeBuffer(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            text.write(buffer, 0, read);
        }
        try {
            return Base64.getMimeDecoder().decode(text.toByteArray());
        } catch (IllegalArgumentException e) {
            throw new IOException("malformed base64 data", e);
        }
    }
}
