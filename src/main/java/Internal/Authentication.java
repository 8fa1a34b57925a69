/*
 * Checks help-desk agent logins against a fixed table of encrypted agent records. authenticate
 * looks up the username, derives a key from the password and the record's salt with
 * PBKDF2-HMAC-SHA1, and decrypts the record with AES/CBC/PKCS5Padding under the stored IV. The
 * UTF-8 text it recovers is passed to HdAgentBean. The password is judged correct only when
 * decryption and parsing both succeed, so an unknown user, a padding failure and unparseable text
 * all surface as AUTHORIZATION_FAILED. The map is filled once in the static block, and
 * authenticate only reads it.
 */
package Internal;

import Exception.ErrorCode;
import Exception.ServerException;

import User.EncryptedHdAgentBean;
import User.HdAgentBean;

import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Authentication
{
	/**
	 * Maps each username to its encrypted record. This HashMap has no synchronization; the static
	 * block fills it during class initialization, before any caller can reach authenticate.
	 */
	static Map <String, EncryptedHdAgentBean> _hdUsers;

	/**
	 * Builds five records, each made of a 16-byte IV, a 32-byte salt array and a 64-byte
	 * ciphertext. Sixty-four bytes is four AES blocks, and PKCS5 always adds 1 to 16 padding
	 * bytes, so each plain text is 48 to 63 bytes long.
	 */
	static
	{
		_hdUsers = new HashMap <String, EncryptedHdAgentBean>();

		// populate map
		byte[] salt0 = new byte[32];
		byte[] cipherText0 = new byte[] 
		{
				-125, -28, -60, -67, -119, 47, -91, -75, -105, 72, 99, -30, 36, -105, 78, 26,
				17, -18, 97, 34, -22, -35, -45, -75, -74, -83, 85, -38, -103, -69, 79, 28,
				-28, 70, -85, 123, -107, 19, 113, -97, 25, -33, -126, 1, 36, -78, -97, 34,
				23, -101, 81, -16, -122, -23, 97, -41, -6, 98, 45, 123, -26, 62, 103, 100
		};
		byte[] iv0 = new byte[]	{-2, 112, 33, -82, -55, -76, -53, 121, 20, 62, 71, -42, 37, -36, -47, -108};
		// The bean keeps IV, salt and ciphertext together, so a single map lookup gives
		// authenticate everything it needs to rebuild the key and the cipher.
		EncryptedHdAgentBean encrypt0 = new EncryptedHdAgentBean(iv0, salt0, cipherText0);

		byte[] salt1 = new byte[32];
		byte[] cipherText1 = new byte[] 
		{
				-58, -30, -115, -52, -14, -41, -34, 36, 35, -16, 64, 82, -117, -17, 27, 78,
				119, -42, -19, -24, -128, -57, -111, 27, 127, 33, -21, -116, 6, -41, -80, -102,
				-76, -22, -58, 26, 92, 32, 113, 61, -33, 124, -44, 3, 123, -88, -71, -99,
				64, -78, -46, 43, -117, -65, 90, 31, 80, 101, 92, 79, 15, -1, -94, -45
		};

		byte[] iv1 = new byte[16];
		iv1[0] = -105;
		iv1[1] = 8;
		iv1[2] = -100;
		iv1[3] = -59;
		iv1[4] = 121;
		iv1[5] = 18;
		iv1[6] = 68;
		iv1[7] = -34;
		iv1[8] = 62;
		iv1[9] = -19;
		iv1[10] = 61;
		iv1[11] = 7;
		iv1[12] = -82;
		iv1[14] = -59;
		iv1[15] = 25;

		EncryptedHdAgentBean encrypt1 = new EncryptedHdAgentBean(iv1, salt1, cipherText1);

		byte[] salt2 = new byte[32];
		byte[] cipherText2 = new byte[] 
		{
				-94, 16, 84, -71, 93, -99, 91, -6, -123, -118, 2, -105, -51, -34, 78, -12,
				46, 117, -115, 26, 11, 39, 96, -38, 120, -46, 88, 42, 70, 42, -64, 101,
				63, -101, -8, -41, -31, 46, -117, -22, 98, -61, 102, 105, 32, 85, -14, -7,
				-80, 47, 63, -34, -58, -55, 32, 4, 64, -74, -92, -39, -50, 16, 51, -21
		};
		byte[] iv2 = new byte[] {127, -115, 35, 62, -92, 91, -126, -1, -53, 12, -74, -27, -114, -28, 6, 64};
		EncryptedHdAgentBean encrypt2 = new EncryptedHdAgentBean(iv2, salt2, cipherText2);

		byte[] salt3 = new byte[32];

		byte[] cipherText3 = new byte[64];
		cipherText3[0] = 85;
		cipherText3[1] = -98;
		cipherText3[2] = -19;
		cipherText3[3] = 16;
		cipherText3[4] = 125;
		cipherText3[5] = -23;
		cipherText3[6] = 98;
		cipherText3[7] = -6;
		cipherText3[8] = 25;
		cipherText3[9] = -33;
		cipherText3[10] = -66;
		cipherText3[11] = 6;
		cipherText3[12] = -73;
		cipherText3[13] = 18;
		cipherText3[14] = -68;
		cipherText3[15] = 98;
		cipherText3[16] = -45;
		cipherText3[17] = -55;
		cipherText3[18] = 98;
		cipherText3[19] = -99;
		cipherText3[20] = 72;
		cipherText3[21] = 90;
		cipherText3[22] = 31;
		cipherText3[23] = 5;
		cipherText3[24] = -99;
		cipherText3[25] = -24;
		cipherText3[26] = 110;
		cipherText3[27] = -76;
		cipherText3[28] = 37;
		cipherText3[29] = 119;
		cipherText3[30] = -30;
		cipherText3[31] = -30;
		cipherText3[32] = 5;
		cipherText3[33] = 86;
		cipherText3[34] = -14;
		cipherText3[35] = 54;
		cipherText3[36] = -94;
		cipherText3[37] = -32;
		cipherText3[38] = 48;
		cipherText3[39] = 69;
		cipherText3[41] = -91;
		cipherText3[42] = -6;
		cipherText3[43] = 117;
		cipherText3[44] = 114;
		cipherText3[45] = 70;
		cipherText3[46] = -5;
		cipherText3[47] = 44;
		cipherText3[48] = 106;
		cipherText3[49] = 101;
		cipherText3[50] = 10;
		cipherText3[51] = 38;
		cipherText3[52] = -68;
		cipherText3[53] = 119;
		cipherText3[54] = 24;
		cipherText3[55] = -11;
		cipherText3[56] = -56;
		cipherText3[57] = 112;
		cipherText3[58] = 90;
		cipherText3[59] = 96;
		cipherText3[60] = -70;
		cipherText3[61] = 64;
		cipherText3[62] = 31;
		cipherText3[63] = 79;
		byte[] iv3 = new byte[]	{37, -10, 101, -6, 99, 13, -11, -12, -35, -122, -72, -126, -8, -45, 38, 86};
		EncryptedHdAgentBean encrypt3 = new EncryptedHdAgentBean(iv3, salt3, cipherText3);

		byte[] salt4 = new byte[32];
		byte[] cipherText4 = new byte[64];
		cipherText4[0] = 100;
		cipherText4[1] = -41;
		cipherText4[2] = -124;
		cipherText4[3] = -103;
		cipherText4[4] = 112;
		cipherText4[5] = -107;
		cipherText4[6] = -116;
		cipherText4[7] = -112;
		cipherText4[8] = -97;
		cipherText4[9] = 61;
		cipherText4[10] = 44;
		cipherText4[11] = -9;
		cipherText4[13] = 18;
		cipherText4[14] = 65;
		cipherText4[15] = -73;
		cipherText4[16] = -35;
		cipherText4[17] = -35;
		cipherText4[18] = 109;
		cipherText4[19] = 50;
		cipherText4[20] = 31;
		cipherText4[21] = 3;
		cipherText4[22] = -99;
		cipherText4[23] = 106;
		cipherText4[24] = 51;
		cipherText4[25] = -103;
		cipherText4[26] = -21;
		cipherText4[27] = -5;
		cipherText4[28] = -66;
		cipherText4[29] = -66;
		cipherText4[30] = 14;
		cipherText4[31] = 115;
		cipherText4[32] = -19;
		cipherText4[33] = 102;
		cipherText4[34] = 49;
		cipherText4[35] = -25;
		cipherText4[36] = 73;
		cipherText4[37] = -91;
		cipherText4[38] = -87;
		cipherText4[39] = -80;
		cipherText4[40] = 83;
		cipherText4[41] = 1;
		cipherText4[42] = 53;
		cipherText4[43] = -2;
		cipherText4[44] = 51;
		cipherText4[45] = -86;
		cipherText4[46] = 24;
		cipherText4[47] = -32;
		cipherText4[48] = -77;
		cipherText4[49] = 65;
		cipherText4[50] = -1;
		cipherText4[51] = -63;
		cipherText4[52] = 110;
		cipherText4[53] = 87;
		cipherText4[54] = -49;
		cipherText4[55] = 126;
		cipherText4[56] = 79;
		cipherText4[57] = 63;
		cipherText4[58] = 89;
		cipherText4[59] = -47;
		cipherText4[60] = 15;
		cipherText4[61] = -46;
		cipherText4[62] = -48;
		cipherText4[63] = -121;
		byte[] iv4 = new byte[]	{-103, -109, -73, 62, 61, 46, 42, 36, 104, -111, 79, 84, -83, 63, -96, 102};
		EncryptedHdAgentBean encrypt4 = new EncryptedHdAgentBean(iv4, salt4, cipherText4);

		// A lookup must match these keys exactly. HashMap compares with String.equals, so a name
		// in a different case finds no record.
		_hdUsers.put("HDUser0", encrypt0);
		_hdUsers.put("HDUser1", encrypt1);
		_hdUsers.put("HDUser2", encrypt2);
		_hdUsers.put("HDUser3", encrypt3);
		_hdUsers.put("HDUser4", encrypt4);
	}


	/**
	 * Returns the decrypted agent record when the password derives the key that decrypts this
	 * user's ciphertext. Otherwise it throws AUTHORIZATION_FAILED.
	 */
	public static HdAgentBean authenticate(String username, String password) throws ServerException
	{
		EncryptedHdAgentBean encryptedHdClient;
		byte[] salt, key;
		HdAgentBean loggedInClient;

		encryptedHdClient = _hdUsers.get(username);

		// This is the same error code that a wrong password produces, so a caller cannot tell an
		// unknown name from a bad password.
		if(encryptedHdClient == null)
		{
			throw new ServerException(ErrorCode.AUTHORIZATION_FAILED);
		}

		salt = encryptedHdClient.getSalt();
		// The key is rebuilt on every call from the stored salt. Each login therefore runs the
		// full 20000 PBKDF2 iterations.
		key = generatePbkdfKey(password, salt);

		// decrypt using the key
		loggedInClient = decryptHdAgentBean(key, encryptedHdClient);
		return loggedInClient;
	}

	/**
	 * Returns the derived key bytes. If the factory rejects the algorithm or the spec, it prints
	 * the trace and returns null. SecretKeySpec then throws IllegalArgumentException inside
	 * decryptHdAgentBean, and that path also ends as AUTHORIZATION_FAILED.
	 */
	private static byte[] generatePbkdfKey(String password, byte[] salt)
	{
		SecretKeyFactory factory = null;
		byte[] result = null;
		try
		{
			String algorithm = "PBKDF2WithHmacSHA1";
			// The length is given in bits, so 128 yields a 16-byte key.
			int derivedKeyLength = 128; // for AES-128
			// The salt, iteration count and key length must stay exactly as they were when the
			// stored records were encrypted. Changing any of them changes the derived key, and no
			// existing record would decrypt.
			int iterations = 20000;

			KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, derivedKeyLength);

			factory = SecretKeyFactory.getInstance(algorithm);

			// getEncoded returns the raw key bytes, which SecretKeySpec wraps as an AES key.
			result = factory.generateSecret(spec).getEncoded();

		}
		catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch(InvalidKeySpecException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Generate a salt.
	 * @return the generated salt
	 */
	private static byte[] generateSalt()
	{
		// Create new Byte array to hold the salt
		byte[] salt = new byte[32];

		// Use Secure Randomness to generate a Salt
		try
		{
			// SHA1PRNG is requested by name. If the platform lacks it, the trace is printed and
			// the salt array is returned without a random fill.
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			random.nextBytes(salt);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		// return the salt
		return salt;
	}
	
	// Encrypt the Json and generate encryptedHdAgentBean
	private static EncryptedHdAgentBean generateEncryptedHdAgentBean(byte[] salt, byte[] key, String jsonMessage)
	{
		// Encrypts the JSON under the given key and wraps the result with the salt, producing a
		// record of the same shape that decryptHdAgentBean reads.
		byte[] ciphertext = null;
		byte[] iv = null;

		try
		{
			SecretKey secret = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// No IV is passed here, so for CBC the provider picks a random one during init. That
			// IV has to be read back and stored, because decryption cannot succeed without it.
			cipher.init(Cipher.ENCRYPT_MODE, secret);
			AlgorithmParameters params = cipher.getParameters();
			iv = params.getParameterSpec(IvParameterSpec.class).getIV();
			ciphertext = cipher.doFinal(jsonMessage.getBytes("UTF-8"));
		}
		catch (GeneralSecurityException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} 
		
		// If encryption fails, iv and ciphertext keep their null starting values and are wrapped
		// as they are.
		return new EncryptedHdAgentBean(iv, salt, ciphertext);
	}

	// decrypt
	private static HdAgentBean decryptHdAgentBean( byte[] key, EncryptedHdAgentBean encryptedHdAgentBean) throws ServerException
	{
		// Turns every failure into one outcome. Cipher errors (most often bad padding from a wrong
		// key) and runtime errors while HdAgentBean parses the text all become
		// AUTHORIZATION_FAILED.
		HdAgentBean hdAgentBean = null;

		try {
			SecretKey secret = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The IV must be the one used at encryption. Under CBC, a different IV garbles the
			// first plaintext block.
			cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(encryptedHdAgentBean.getIv()));

			// The bytes are decoded as UTF-8, matching the encoding that
			// generateEncryptedHdAgentBean uses when it encrypts.
			String plainText = new String(cipher.doFinal(encryptedHdAgentBean.getEncryptedHdAgentBean()), "UTF-8");
			hdAgentBean = new HdAgentBean(plainText);
		}
		catch (GeneralSecurityException e)
		{
			// The underlying exception is dropped here, and only the error code reaches the
			// caller.
			throw new ServerException(ErrorCode.AUTHORIZATION_FAILED);
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this branch exists only to satisfy the
			// checked signature.
			throw new ServerException(ErrorCode.AUTHORIZATION_FAILED);
		}
		catch (RuntimeException e)
		{
			// A wrong key can pass the padding check; its plain text is then no agent record.
			throw new ServerException(ErrorCode.AUTHORIZATION_FAILED);
		}

		return hdAgentBean;
	}


}
