/*
 * Encrypts a small JSON text with Xxtea under a string key and checks the ciphertext's length and
 * that it differs from the text. Only the same key gives the bytes back, and a one-byte input
 * survives the round trip.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class XxteaTest {
    @Test
    public void encryptThenDecryptGivesTheTextBackOnlyWithTheSameKey() {
        byte[] text = "{\"name\":\"e_login\",\"val\":1}".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = Xxtea.encrypt(text, "shared-key");

        // XXTEA works on 32-bit words, so the output is a whole number of 4-byte words.
        assertEquals(0, sealed.length % 4);
        assertFalse(Arrays.equals(text, Arrays.copyOf(sealed, text.length)));
        assertArrayEquals(text, Xxtea.decrypt(sealed, "shared-key"));
        assertFalse(Arrays.equals(text, Xxtea.decrypt(sealed, "other-key")));
        // one byte: the shortest input, padded to a word plus the length word
        assertArrayEquals(new byte[] {7}, Xxtea.decrypt(Xxtea.encrypt(new byte[] {7}, "k"), "k"));
    }
}
