/*
 * Seals and opens byte arrays with AES-GCM under a raw 32-byte key. encrypt draws a fresh random
 * 12-byte nonce, encrypts, and puts a 17-byte header before the ciphertext. decrypt unpacks and
 * checks that header, then lets GCM verify the tag.
 */
package su.torvilia.app.data.storage

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object XbitBlobCodec {
    private val random = SecureRandom()

    fun encrypt(key: ByteArray, plaintext: ByteArray): ByteArray {
        // A key of any other length fails here with IllegalArgumentException, not
        // StorageFormatException.
        require(key.size == MASTER_KEY_SIZE) { "invalid master key size" }
        val nonce = ByteArray(NONCE_SIZE).also(random::nextBytes)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, nonce))
        // GCM appends a 16-byte tag, so 10 bytes of plaintext yield 26 bytes of ciphertext and a
        // 43-byte blob.
        val ciphertext = cipher.doFinal(plaintext)
        return pack(nonce, ciphertext)
    }

    fun decrypt(key: ByteArray, raw: ByteArray): ByteArray {
        require(key.size == MASTER_KEY_SIZE) { "invalid master key size" }
        val (nonce, ciphertext) = unpack(raw)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, nonce))
        // A wrong key or altered bytes fail here in the tag check, not in unpack.
        return cipher.doFinal(ciphertext)
    }

    // Layout: magic "XBIT", version byte, 12-byte nonce, ciphertext + tag
    private fun pack(nonce: ByteArray, ciphertext: ByteArray): ByteArray =
        ByteArray(HEADER_SIZE + ciphertext.size).also { out ->
            out[0] = MAGIC0
            out[1] = MAGIC1
            out[2] = MAGIC2
            out[3] = MAGIC3
            out[4] = FORMAT_VERSION
            nonce.copyInto(out, destinationOffset = 5, startIndex = 0, endIndex = NONCE_SIZE)
            ciphertext.copyInto(out, destinationOffset = HEADER_SIZE)
        }

    private fun unpack(raw: ByteArray): Pair<ByteArray, ByteArray> {
        // A blob of exactly 17 bytes passes these checks but has no room for a tag, so doFinal
        // rejects it.
        if (raw.size < HEADER_SIZE) throw StorageFormatException("invalid encrypted file format")
        if (
            raw[0] != MAGIC0 || raw[1] != MAGIC1 || raw[2] != MAGIC2 || raw[3] != MAGIC3
        ) {
            throw StorageFormatException("invalid encrypted file format")
        }
        if (raw[4] != FORMAT_VERSION) {
            throw StorageFormatException("invalid encrypted file format: version ${raw[4].toInt()}")
        }
        return raw.copyOfRange(5, 5 + NONCE_SIZE) to raw.copyOfRange(HEADER_SIZE, raw.size)
    }

    private const val MASTER_KEY_SIZE = 32
    private const val NONCE_SIZE = 12
    private const val TAG_BITS = 128
    /**
     * 4 magic bytes, 1 version byte and the 12-byte nonce.
     */
    private const val HEADER_SIZE = 17
    private const val FORMAT_VERSION: Byte = 0x01
    private const val MAGIC0: Byte = 0x58
    private const val MAGIC1: Byte = 0x42
    private const val MAGIC2: Byte = 0x49
    private const val MAGIC3: Byte = 0x54
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
}
