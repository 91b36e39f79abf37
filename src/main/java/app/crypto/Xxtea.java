/*
 * Encrypts and decrypts byte arrays with the XXTEA block cipher, using a 16-byte key. Bytes are
 * packed little-endian into 32-bit words. On encryption the original byte length is added as an
 * extra word, and decryption reads that word back to trim the padding. The encrypted output is
 * therefore always a multiple of four bytes and carries its own length. The String-key overloads
 * only turn the key into UTF-8 bytes and then call the byte-key versions.
 */
package app.crypto;

import java.io.UnsupportedEncodingException;

public final class Xxtea {
	/**
	 * Mixing function shared by both directions; (p & 3) ^ e picks one of the four key words, so p
	 * and e must match between encryption and decryption.
	 */
	private static int mx(int sum, int y, int z, int p, int e, int[] k) {
		return (sum ^ y) + (k[(p & 0x3) ^ e] ^ z) ^ ((z >>> 5) ^ (y << 2))
				+ ((y >>> 3) ^ (z << 4));
	}

	/**
	 * Expects output of encrypt: whole words whose last word is the stored length. If that length
	 * is out of range for the trailing bytes, toByteArray returns null, which is what a wrong key
	 * or corrupt data gives. An empty input is returned as the same array.
	 */
	public static final byte[] decrypt(byte[] v, byte[] k) {
		if (v.length == 0) {
			return v;
		}
		// No length word is appended here because the ciphertext already carries one.
		int[] vi = toIntArray(v, false);
		int[] ki = toIntArray(padKey(k), false);
		decryptWords(vi, ki);
		return toByteArray(vi, true);
	}

	/**
	 * Example: a 5-byte input gives 2 data words plus a length word of 5, so 3 words and a 12-byte
	 * result. Because the length word is added, a non-empty input always has at least two words to
	 * encipher.
	 */
	public static final byte[] encrypt(byte[] v, byte[] k) {
		if (v.length == 0) {
			return v;
		}
		int[] vi = toIntArray(v, true);
		int[] ki = toIntArray(padKey(k), false);
		encryptWords(vi, ki);
		return toByteArray(vi, false);
	}

	/**
	 * Java guarantees UTF-8 support, so the null branch is not reached in practice.
	 */
	public static final byte[] decrypt(byte[] data, String key) {
		try {
			return decrypt(data, key.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static final byte[] encrypt(byte[] data, String key) {
		try {
			return encrypt(data, key.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * The forward XXTEA round, used by encrypt. With fewer than two words it returns the array
	 * unchanged.
	 */
	private static int[] encryptWords(int[] v, int[] k) {
		// n is the index of the last word; a single word (n == 0) cannot be mixed with a
		// neighbour.
		int n = v.length - 1;
		if (n < 1) {
			return v;
		}
		int z = v[n], y, sum = 0, e;
		int DELTA = 0x9e3779b9;
		// Round count falls as the block grows: with 3 words, q = 6 + 52 / 3 = 23 rounds.
		int q = 6 + 52 / (n + 1), p;
		while (q-- > 0) {
			sum += DELTA;
			e = sum >>> 2 & 3;
			for (p = 0; p < n; p++) {
				y = v[p + 1];
				// Each word is updated from its right neighbour y and the just-updated left word
				// z, so the order of the loop matters.
				z = v[p] += mx(sum, y, z, p, e, k);
			}
			y = v[0];
			// The last word wraps around to v[0]; p equals n here, which selects its key word.
			z = v[n] += mx(sum, y, z, p, e, k);
		}
		return v;
	}

	private static int[] decryptWords(int[] v, int[] k) {
		int n = v.length - 1;
		if (n < 1) {
			return v;
		}
		int z, y = v[0], sum, e;
		int DELTA = 0x9e3779b9;
		int q = 6 + 52 / (n + 1), p;
		// Starting from q * DELTA reproduces, with int wrap-around, the sum that encryption
		// reached after q rounds, so the rounds are undone in reverse order until the sum returns
		// to zero.
		for (sum = q * DELTA; sum != 0; sum -= DELTA) {
			e = sum >>> 2 & 3;
			// Walks from the last word down to word 1, the reverse of encryptWords, subtracting
			// what was added there.
			for (p = n; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= mx(sum, y, z, p, e, k);
			}
			z = v[n];
			// p is 0 after the loop, matching the key word that encryption used for word 0.
			y = v[0] -= mx(sum, y, z, p, e, k);
		}
		return v;
	}

	/**
	 * A key of exactly 16 bytes is returned as the same array. A shorter key is zero-filled at the
	 * end, e.g. a 5-byte key leaves bytes 5 to 15 as zero. A longer key keeps only its first 16
	 * bytes.
	 */
	private static byte[] padKey(byte[] k) {
		if (k.length == 16) {
			return k;
		}
		byte[] k16 = new byte[16];
		if (k.length < 16) {
			System.arraycopy(k, 0, k16, 0, k.length);
		} else {
			System.arraycopy(k, 0, k16, 0, 16);
		}
		return k16;
	}

	private static int[] toIntArray(byte[] data, boolean includeLength) {
		// Ceiling of length / 4: 5 bytes need 2 words, 8 bytes need 2.
		int n = (((data.length & 3) == 0) ? (data.length >>> 2)
				: ((data.length >>> 2) + 1));
		int[] result;
		if (includeLength) {
			result = new int[n + 1];
			// The length slot goes after the data words, so it is enciphered along with them.
			result[n] = data.length;
		} else {
			result = new int[n];
		}
		n = data.length;
		for (int i = 0; i < n; ++i) {
			// Byte i goes to word i / 4 at bit offset 8 * (i % 4); the 0xff mask stops a negative
			// byte from sign-extending into the other bytes of the word.
			result[i >>> 2] |= (0x000000ff & data[i]) << ((i & 3) << 3);
		}
		return result;
	}

	private static byte[] toByteArray(int[] data, boolean includeLength) {
		int n = data.length << 2;
		if (includeLength) {
			int m = data[data.length - 1];
			n -= 4;
			// The stored length must fall within the last data word: with 3 data words (12 bytes),
			// m must be 9 to 12, otherwise null is returned.
			if ((m < n - 3) || (m > n)) {
				return null;
			}
			n = m;
		}
		byte[] result = new byte[n];
		for (int i = 0; i < n; i++) {
			// The cast keeps the low 8 bits of the shifted word, reversing the packing in
			// toIntArray.
			result[i] = (byte) ((data[i >>> 2] >>> ((i & 3) << 3)));
		}
		return result;
	}
}
