/*
 * Holds the 32-byte key that EncryptedStorage uses and stores it in key.dat, wrapped by an AES-GCM
 * key kept in the Android Keystore. getMasterKey loads or creates that key once per process under
 * a lock and hands out copies. loadOrCreate unwraps an existing file, or makes, wraps and saves a
 * new random key. protect and unprotect do the wrapping with a Keystore key that
 * getOrCreateKeystoreKey fetches by alias or generates on first use.
 */
package su.torvilia.app.data.storage

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.io.File
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.locks.ReentrantLock
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.concurrent.withLock

@Singleton
class MasterKeyProvider @Inject constructor(
    private val storageDirProvider: StorageDirProvider,
) {
    private val lock = ReentrantLock()
    private var cachedKey: ByteArray? = null

    fun getMasterKey(): ByteArray = lock.withLock {
        // Callers get a copy, so wiping or changing it cannot alter the cached key.
        cachedKey?.copyOf()?.let { return it }
        val loaded = loadOrCreate()
        cachedKey = loaded
        loaded.copyOf()
    }

    private fun loadOrCreate(): ByteArray {
        val keyFile = File(storageDirProvider.dataDir(), KEY_FILE_NAME)
        if (keyFile.exists()) {
            // If the Keystore key cannot decrypt the file, the cipher's exception propagates and
            // key.dat is left as it is.
            val plain = unprotect(keyFile.readBytes())
            if (plain.size != MASTER_KEY_SIZE) {
                throw StorageFormatException("invalid master key size")
            }
            return plain
        }

        val masterKey = ByteArray(MASTER_KEY_SIZE).also { SecureRandom().nextBytes(it) }
        val protected = protect(masterKey)
        keyFile.parentFile?.mkdirs()
        keyFile.writeBytes(protected)
        return masterKey
    }

    // Layout: [iv length][iv][ciphertext + tag]
    private fun protect(plain: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKeystoreKey())
        // The Keystore picks the IV itself when no parameters are passed, so it must be read back
        // and stored with the ciphertext.
        val iv = cipher.iv
        val encrypted = cipher.doFinal(plain)
        // With a 12-byte IV and a 32-byte key, the output is 1 + 12 + 48 (32 bytes plus a 16-byte
        // tag) = 61 bytes.
        return ByteArray(1 + iv.size + encrypted.size).also { out ->
            out[0] = iv.size.toByte()
            iv.copyInto(out, 1)
            encrypted.copyInto(out, 1 + iv.size)
        }
    }

    private fun unprotect(protectedBytes: ByteArray): ByteArray {
        // The length byte written by protect tells where the IV ends and the ciphertext starts.
        val ivLen = protectedBytes[0].toInt()
        val iv = protectedBytes.copyOfRange(1, 1 + ivLen)
        val ciphertext = protectedBytes.copyOfRange(1 + ivLen, protectedBytes.size)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateKeystoreKey(), GCMParameterSpec(TAG_BITS, iv))
        return cipher.doFinal(ciphertext)
    }

    private fun getOrCreateKeystoreKey(): SecretKey {
        // load(null) must be called before the Android Keystore can be queried.
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        (keyStore.getKey(KEYSTORE_ALIAS, null) as? SecretKey)?.let { return it }

        val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            ANDROID_KEYSTORE,
        )
        val spec = KeyGenParameterSpec.Builder(
            KEYSTORE_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        keyGenerator.init(spec)
        return keyGenerator.generateKey()
    }

    companion object {
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val KEYSTORE_ALIAS = "xbit_master_key"
        private const val KEY_FILE_NAME = "key.dat"
        private const val MASTER_KEY_SIZE = 32
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val TAG_BITS = 128
    }
}
