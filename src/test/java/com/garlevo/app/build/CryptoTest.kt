/*
 * Checks the crypto helpers by round trips and against the JDK: DES with hex text, AES across
 * Codec and AesDecryptor, AuthEncoder against java.util.Base64, MD5 hex, and RSA decryption with a
 * public key. Each test builds its inputs in place and compares the helper's output with known
 * text or with what the standard library produces.
 */
package com.garlevo.app.build

import com.garlevo.app.crypto.AesDecryptor
import com.garlevo.app.crypto.AuthEncoder
import com.garlevo.app.crypto.Base64Encoder
import com.garlevo.app.crypto.Codec
import com.garlevo.app.crypto.CryptoUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.util.Base64
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
class CryptoTest {
    @Test
    fun desHexAndAesRoundTrip() {
        val hex = Codec.desEncryptHex("k3y-8byt", "司机 order=42")
        // The hex form is all upper case.
        assertEquals(hex.uppercase(), hex)
        assertEquals("司机 order=42", Codec.desDecryptHex("k3y-8byt", hex))
        // A 16-character key gives a 16-byte AES key, and text encrypted by Codec must decrypt
        // with AesDecryptor.
        val aes = Codec.aesEncrypt("司机 order=42", "0123456789abcdef")
        assertEquals("司机 order=42", AesDecryptor.aesDecrypt(aes, "0123456789abcdef"))
        // a key of the wrong length is logged: encrypt gives "", decrypt null
        assertEquals("", Codec.aesEncrypt("x", "short"))
        assertNull(AesDecryptor.aesDecrypt(aes, "short"))
    }

    @Test
    fun authEncoderIsStandardBase64() {
        // Lengths 0 to 5 cover every remainder modulo 3, so each padding case occurs, for example
        // 1 byte encodes to 4 characters ending in two padding signs.
        for (n in 0..5) {
            val bytes = ByteArray(n) { (it * 97 - 3).toByte() }
            val text = String(AuthEncoder.encode(bytes))
            assertEquals(Base64.getEncoder().encodeToString(bytes), text)
            assertArrayEquals(bytes, AuthEncoder.decode(text))
        }
        // Input whose length is not a multiple of 4, or that holds a character outside the
        // alphabet, is rejected.
        assertThrows(IllegalArgumentException::class.java) { AuthEncoder.decode("abc") }
        assertThrows(IllegalArgumentException::class.java) { AuthEncoder.decode("ab*=") }
        // The digest is written as 32 upper-case hex digits.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Base64Encoder.md5("abc"))
    }

    @Test
    fun rsaDecryptsWithThePublicKey() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        // The token is encrypted with the private key, so only the public key can recover it.
        val sealed = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, pair.private) }.doFinal("token".toByteArray())
        // getEncoded on an RSA public key gives its X.509 form, and rsaDecrypt takes that form as
        // Base64 text.
        val publicKey = Base64.getEncoder().encodeToString(pair.public.encoded)
        assertEquals("token", String(CryptoUtils.rsaDecrypt(sealed, publicKey)))
    }
}
