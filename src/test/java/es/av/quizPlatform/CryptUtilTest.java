package es.av.quizPlatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import org.junit.Test;

import es.fenvomex.crypto.CryptUtil;

/** The checksums the score server's calls are signed with, against their standards. */
public class CryptUtilTest {

	/** RFC 4493, example 2: a message of one whole block. The caller's array is left as it was. */
	@Test
	public void cmacOfAWholeBlockMatchesTheStandardAndLeavesTheDataAlone() {
		byte[] key = hex("2b7e151628aed2a6abf7158809cf4f3c");
		byte[] data = hex("6bc1bee22e409f96e93d7e117393172a");
		assertArrayEquals(hex("070a16b46b4d4144f79bdd9dd04a287c"), CryptUtil.doMac(key, data));
		// doMac must not change its input, so the same bytes are checked again after the call.
		assertArrayEquals(hex("6bc1bee22e409f96e93d7e117393172a"), data);
	}

	/** crc32 leaves the start value and the final inversion to its caller, as the standard CRC-32 uses them. */
	@Test
	public void crc32MatchesTheStandardOne() {
		byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
		CRC32 expected = new CRC32();
		expected.update(data);
		// The standard CRC-32 starts at 0xFFFFFFFF and inverts the result. crc32 returns 4
		// little-endian bytes, which longFromLE reads back. The ~ on a long also flips the upper
		// 32 bits, so the mask keeps only the low 32.
		assertEquals(expected.getValue(), ~CryptUtil.longFromLE(CryptUtil.crc32(data, 0xFFFFFFFFL), 0, 4) & 0xFFFFFFFFL);
	}

	private static byte[] hex(String s) {
		// Two hex digits make one byte, so an odd length drops the last digit.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			// parseInt yields 0 to 255, and the cast wraps the top half, so "ff" becomes -1.
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
