package tose.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import marv.noble.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCTSLCryptoTest {
	@Test
	public void encryptedTextDecryptsBackAndErrorsGiveTheInput() {
		Robolectric.setupActivity(AppActivity.class);
		String key = "0123456789abcdef0123456789abcdef";
		String iv = "fedcba9876543210";
		String text = "{\"score\":120,\"name\":\"プレイヤー\"}";

		String cipher = CCTSLCrypto.AES256Encrypt(key, iv, text);
		assertNotEquals(text, cipher);
		assertEquals(48, Base64.decode(cipher, Base64.NO_WRAP).length);
		assertEquals(text, CCTSLCrypto.AES256Decrypt(key, iv, cipher));
		assertNotEquals(text, CCTSLCrypto.AES256Decrypt("another key", iv, cipher));

		assertEquals("not*base64", CCTSLCrypto.AES256Decrypt(key, iv, "not*base64"));
		assertEquals("AAAA", CCTSLCrypto.AES256Decrypt(key, iv, "AAAA"));
	}
}
