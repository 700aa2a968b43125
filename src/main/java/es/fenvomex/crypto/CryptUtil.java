/*
 * AES primitives on one lazily created per-thread AES/ECB/NoPadding cipher: CMAC, CBC encryption
 * and decryption, reflected CRC-16 and CRC-32, plus byte-array helpers. The three cipher methods
 * each re-initialise that cipher with their own key and mode before use, and rethrow any failure
 * as a RuntimeException. doMac builds its subkeys with shiftBitsLeft and xor, and pads with
 * concat.
 */
package es.fenvomex.crypto;

import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtil {
	
	/**
	 * Kept per thread because a Cipher instance is not safe to share across threads.
	 */
	private static ThreadLocal<Cipher> cipher = new ThreadLocal<>();
	private static Random random = new SecureRandom();
	/**
	 * Reduction constant XORed into a subkey when the bit shifted out of its first byte was 1.
	 */
	private static final byte cmacXorMask[] = new byte[] { 0x00, 0x00, 0x00, 0x00,
													0x00, 0x00, 0x00, 0x00,
													0x00, 0x00, 0x00, 0x00,
													0x00, 0x00, 0x00, (byte) 0x87, };
	
	private static Cipher cipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
		if(cipher.get() == null)
			cipher.set(Cipher.getInstance("AES/ECB/NoPadding"));
		return cipher.get();
	}

	public static byte[] doMac(byte key[], byte data[]) {
		try {
			
			cipher().init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			
			// Both subkeys derive from this encryption of an all-zero block.
			byte iv[] = cipher().doFinal(new byte[16]);
			byte k1[] = shiftBitsLeft(iv);
			if((iv[0]&0x80) != 0x00)
				k1 = xor(k1, cmacXorMask);
			byte k2[] = shiftBitsLeft(k1);
			if((k1[0]&0x80) != 0x00)
				k2 = xor(k2, cmacXorMask);

			// Example: 20 bytes leaves 4, so 12 pad bytes starting with 0x80 make 32 and the last
			// block takes k2; 32 bytes stay unpadded and take k1.
			boolean pad = (data.length%16) != 0;
			if(pad) {
				byte pads[] = new byte[16 - (data.length%16)];
				pads[0] = (byte) 0x80;
				data = concat(data, pads);
			} else {
				// Cloned so the last-block XOR below never writes into the caller's array.
				data = data.clone();
			}
			byte lastb[] = new byte[16];
			System.arraycopy(data, data.length-16, lastb, 0, 16);
			lastb = xor(lastb, (pad?k2:k1));
			System.arraycopy(lastb, 0, data, data.length-16, 16);
			
			ByteBuffer plain = ByteBuffer.wrap(data);
			byte xor[], block[] = new byte[16], enc[] = new byte[16];
			// CBC chaining from a zero block; the final ciphertext is the MAC.
			while(plain.position() < plain.limit()) {
				plain.get(block);
				xor = xor(block, enc);
				enc = cipher().doFinal(xor);
			}

			return enc;
			
		} catch(Throwable e) {
			throw new RuntimeException("Error al calcular CMAC", e);
		}
	}

	public static byte[] decryptAES(byte data[], byte key[]) {
		return decryptAES(data, key, new byte[16]);
	}

	/**
	 * data length must be a multiple of 16 or get(block) underflows. ivect is overwritten and ends
	 * holding the last ciphertext block, letting a next call continue the chain.
	 */
	public static byte[] decryptAES(byte data[], byte key[], byte ivect[]) {
		try {
			
			cipher().init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			
			ByteBuffer crypt = ByteBuffer.wrap(data);
			ByteBuffer plain = ByteBuffer.allocate(crypt.capacity());
			byte pln[], block[] = new byte[16];
			while(crypt.position() < crypt.limit()) {
				crypt.get(block);
				pln = cipher().doFinal(block);
				plain.put(xor(pln, ivect));
				System.arraycopy(block, 0, ivect, 0, ivect.length);
			}
			
			return plain.array();
			
		} catch(Throwable e) {
			throw new RuntimeException("Error al desencriptar mensaje", e);
		}
	}

	public static byte[] encryptAES(byte data[], byte key[]) {
		return encryptAES(data, key, new byte[16]);
	}
	
	/**
	 * Same length rule and in-place ivect update as decryptAES.
	 */
	public static byte[] encryptAES(byte data[], byte key[], byte ivect[]) {
		try {
			
			cipher().init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			
			ByteBuffer plain = ByteBuffer.wrap(data);
			ByteBuffer crypt = ByteBuffer.allocate(plain.capacity());
			byte block[] = new byte[16], enc[];
			while(plain.position() < plain.limit()) {
				plain.get(block);
				enc = cipher().doFinal(xor(block, ivect));
				crypt.put(enc);
				System.arraycopy(enc, 0, ivect, 0, ivect.length);
			}
			
			return crypt.array();
			
		} catch(Throwable e) {
			throw new RuntimeException("Error al encriptar mensaje", e);
		}	
	}
	
	public static byte[] random(int length) {
		byte res[] = new byte[length];
		random.nextBytes(res);
		return res;
	}

	/**
	 * Rotates by one byte: {1,2,3} becomes {2,3,1}.
	 */
	public static byte[] rotateLeft(byte in[]) {
		byte[] out = new byte[in.length];
		for(int w=0; w<in.length; w++)
			out[w] = in[(w+1)%in.length];
		return out;
	}
	
	/**
	 * Reflected CRC-16 with polynomial 0x8408, continuing from the caller's crc with no final XOR;
	 * returns the low 16 bits as two little-endian bytes.
	 */
	public static byte[] crc16(byte value[], int crc) {
		for(byte c: value) {
			crc ^= (c&0xFF); 
			for(int i = 0; i < 8; i++)
		        crc = (crc&0x1)==0x0 ? ((crc >> 0x1)&0xFFFF) : ((crc >>> 0x1) ^ 0x8408);
		}
		return longToLE(crc, 2);
	}

	/**
	 * Reflected CRC-32 with polynomial 0xEDB88320, from the caller's start value; no final
	 * complement is applied here. Returns four little-endian bytes.
	 */
	public static byte[] crc32(byte value[], long crc) {
		for(byte c: value) {
			crc ^= (c&0xFF); 
			for(int i = 0; i < 8; i++)
		        crc = (crc&0x1)==0x0 ? ((crc >> 0x1)&0xFFFFFFFFL) : ((crc >>> 0x1) ^ 0xEDB88320L);
		}
		return longToLE(crc, 4);
	}

	public static byte[] concat(byte b1[], byte b2[]) {
		return concat(b1, b2, 0, b2.length);
	}
	
	public static byte[] concat(byte b1[], byte b2[], int n2) {
		return concat(b1, b2, 0, n2);
	}
	
	/**
	 * Appends length bytes of b2, starting at offset from, to b1; null counts as empty. An empty
	 * b1 with all of b2 requested returns b2 itself, not a copy.
	 */
	public static byte[] concat(byte b1[], byte b2[], int from, int length) {
		byte res[], bs[];
		if(b1 == null) b1 = new byte[0];
		if(b2 == null) b2 = new byte[0];
		int n1 = b1.length;
		if(n1 == 0 && from == 0 && length == b2.length) {
			res = b2;
		} else {
			res = new byte[n1 + length];
			// Zero-fills past b2's end: concat({1}, {2,3}, 0, 4) gives {1,2,3,0,0}.
			bs = b2.length < length ? Arrays.copyOf(b2, length) : b2;
			System.arraycopy(b1, 0, res, 0, n1);
			System.arraycopy(bs, from, res, n1, length);
		}
		return res;
	}

	/**
	 * longToBE(0x1234, 3) gives {0x00,0x12,0x34}.
	 */
	public static byte[] longToBE(long value, int l) {
		byte[] r = new byte[l];
		while(l-- > 0) {
			r[l] = (byte) (0xFFL & value);
			value >>= 8;
		}
		return r;
	}
	
	/**
	 * longToLE(0x1234, 3) gives {0x34,0x12,0x00}.
	 */
	public static byte[] longToLE(long value, int l) {
		byte[] r = new byte[l];
		for(int i=0; i<l; i++) {
			r[i] = (byte) (0xFFL & value);
			value >>= 8;
		}
		return r;
	}
	
	/**
	 * Reads l bytes from offset o, first byte lowest: {0x34,0x12} gives 0x1234.
	 */
	public static long longFromLE(byte[] value, int o, int l) {
		long n = 0;
		for(int i=0; i<l; i++)
			n |= ((long) (value[o+i]&0xFF) << (i*8));
		return n;
	}
	
	public static long longFromBE(byte[] value, int o, int l) {
		long n = 0;
		for(int i=0; i<l; i++) {
			n <<= 8;
			n |= (value[o+i]&0xFF);
		}
		return n;
	}
	
	/**
	 * Output has the shorter input's length.
	 */
	public static byte[] xor(byte a[], byte b[]) {
		byte[] r = new byte[a.length<b.length? a.length: b.length];
		for(int i=0; i<r.length; i++) 
			r[i] = (byte) (a[i] ^ b[i]);
		return r;
	}

	/**
	 * Shifts the array one bit left as a big-endian number, dropping the first byte's top bit:
	 * {0x01,0x80} gives {0x03,0x00}.
	 */
	public static byte[] shiftBitsLeft(byte l[]) {
		byte[] r = new byte[l.length];
		for(int i=0; i<l.length; i++) {
			r[i] = (byte) (l[i]<<1);
			if(i > 0) r[i-1] |= ((l[i]>>7)&0x01);
		}
		return r;
	}
	
	public static byte[] nextBytes(int count) {
		byte[] r = new byte[count];
		random.nextBytes(r);
		return r;
	}

}
