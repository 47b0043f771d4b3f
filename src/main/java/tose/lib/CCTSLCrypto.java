/*
 * Static helpers that encrypt a string with AES in CBC mode into Base64 without line breaks, and
 * reverse that. Both build the key and IV the same way and share the transformation string from
 * getCipherMode, so text encrypted here decrypts here given the same key and IV strings. Failures
 * are printed through CCTSLProjectApplication and the input string is returned unchanged instead
 * of throwing.
 */
package tose.lib;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CCTSLCrypto {
	
	private static final String CHARSET_NAME = "UTF-8";
	private static final String CRYPTO_ALGORITHM = "AES";
	private static final String CRYPTO_MODE = "CBC";
	private static final String CRYPTO_PADDING = "PKCS7Padding";
	/**
	 * Key bytes are cut or zero-padded to 32, which selects AES-256; IV bytes likewise to 16, the
	 * AES block size.
	 */
	private static final int KEY_LENGTH = 32;
	private static final int IV_LENGTH = 16;
	/**
	 * NO_WRAP keeps the Base64 output on one line, and decoding uses the same flag.
	 */
	private static final int BASE64_FLAG = Base64.NO_WRAP;

	public static String AES256Encrypt(final String strKey, final String strIV, final String strEnc) {
        String strResult = strEnc;
		try {
			// Uses the platform default charset; e.g. a 20-byte key becomes those 20 bytes plus 12
			// zero bytes, while a 40-byte key loses its last 8.
			byte[] keyValue = Arrays.copyOf(strKey.getBytes(), KEY_LENGTH);
			SecretKeySpec key = new SecretKeySpec(keyValue, CCTSLCrypto.CRYPTO_ALGORITHM);
			byte[] ivValue = Arrays.copyOf(strIV.getBytes(), IV_LENGTH);
			AlgorithmParameterSpec iv = new IvParameterSpec(ivValue);
		
			Cipher cipher = Cipher.getInstance(CCTSLCrypto.getCipherMode());
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		
			// Plaintext is UTF-8 encoded and padded to a multiple of 16 bytes, e.g. 5 bytes in
			// gives 16 out, which Base64 turns into 24 characters.
			byte[] strResultByte = cipher.doFinal(strEnc.getBytes(CHARSET_NAME));
		
			strResult = Base64.encodeToString(strResultByte, BASE64_FLAG);
		} catch (InvalidKeyException ike) {
			CCTSLProjectApplication.printStackTrace(ike);
		} catch (NoSuchAlgorithmException nsae) {
			CCTSLProjectApplication.printStackTrace(nsae);
		} catch (InvalidAlgorithmParameterException iape) {
			CCTSLProjectApplication.printStackTrace(iape);
		} catch (BadPaddingException bpe) {
			CCTSLProjectApplication.printStackTrace(bpe);
		} catch (IllegalBlockSizeException ibse) {
			CCTSLProjectApplication.printStackTrace(ibse);
		} catch (NoSuchPaddingException nspe) {
			CCTSLProjectApplication.printStackTrace(nspe);
		} catch (Exception e) {
			CCTSLProjectApplication.printStackTrace(e);
		}
		// After any failure this is still the plaintext, so the return value alone does not show
		// whether encryption happened.
		return strResult;
	}
	
	/**
	 * Mirror of AES256Encrypt: Base64-decodes before decrypting and returns the input unchanged on
	 * any failure, such as a wrong key that fails the padding check.
	 */
	public static String AES256Decrypt(final String strKey, final String strIV, final String strEnc) {
		String strResult = strEnc;
		try {
			byte[] keyValue = Arrays.copyOf(strKey.getBytes(), KEY_LENGTH);
			SecretKeySpec key = new SecretKeySpec(keyValue, CRYPTO_ALGORITHM);
			byte[] ivValue = Arrays.copyOf(strIV.getBytes(), IV_LENGTH);
			AlgorithmParameterSpec iv = new IvParameterSpec(ivValue);
		
			Cipher cipher = Cipher.getInstance(CCTSLCrypto.getCipherMode());
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
		
			byte[] strResultByte = cipher.doFinal(Base64.decode(strEnc.getBytes(), BASE64_FLAG));
		
			// Decrypted bytes become text through the platform default charset.
			strResult = new String(strResultByte);
		} catch (InvalidKeyException ike) {
			CCTSLProjectApplication.printStackTrace(ike);
		} catch (NoSuchAlgorithmException nsae) {
			CCTSLProjectApplication.printStackTrace(nsae);
		} catch (InvalidAlgorithmParameterException iape) {
			CCTSLProjectApplication.printStackTrace(iape);
		} catch (BadPaddingException bpe) {
			CCTSLProjectApplication.printStackTrace(bpe);
		} catch (IllegalBlockSizeException ibse) {
			CCTSLProjectApplication.printStackTrace(ibse);
		} catch (NoSuchPaddingException nspe) {
			CCTSLProjectApplication.printStackTrace(nspe);
		} catch (Exception e) {
			CCTSLProjectApplication.printStackTrace(e);
		}
		return strResult;
	}
	
	/**
	 * Joins the parts into "AES/CBC/PKCS7Padding" for Cipher.getInstance.
	 */
	private static final String getCipherMode() {
		return CCTSLCrypto.CRYPTO_ALGORITHM + '/' + CCTSLCrypto.CRYPTO_MODE + '/' + CCTSLCrypto.CRYPTO_PADDING;
	}
}
