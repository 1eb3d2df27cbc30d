/*
 * Prepares the JVM for Robolectric runs of the app before any test code uses crypto or HTTP.
 * onCreate registers FakeAndroidKeyStore as the first security provider, widens
 * HttpURLConnection's static list of methods and clears FileProvider's cache of roots.
 * FakeAndroidKeyStore binds a KeyStore type and an AES KeyGenerator to its nested classes by class
 * name. Both classes share the companion's synchronized keys map, so a key that AesGenerator makes
 * under an alias is the key Store later returns for that alias. The map lives for the whole JVM,
 * not for a single test.
 */
package de.elronex.tt_tagebuch

import android.app.Application
import androidx.core.content.FileProvider
import java.net.HttpURLConnection
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import sun.misc.Unsafe

/**
 * The test application (robolectric.properties): Robolectric has no "AndroidKeyStore", which the app's
 * EncryptedSharedPreferences need, so this installs an in-memory stand-in with plain AES keys.
 * Android's HttpURLConnection accepts PATCH, the JDK's (which Robolectric hands the ktor Android engine)
 * refuses it, so this adds PATCH to the JDK's list of methods. FileProvider keeps its roots in a static cache,
 * which outlives a test while each test gets a new data directory, so this empties that cache.
 */
class TestApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Removing the provider first lets each onCreate move a fresh instance to the front.
        // insertProviderAt does nothing when a provider with the same name is already installed,
        // so without this step the old instance would stay in its old position.
        Security.removeProvider(FakeAndroidKeyStore.NAME)
        // Position 1 puts it ahead of every other provider, so a lookup of KeyGenerator AES
        // without a named provider also resolves to AesGenerator.
        Security.insertProviderAt(FakeAndroidKeyStore(), 1)
        allowPatchAsAndroidDoes()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Suppress("UNCHECKED_CAST")
    private fun allowPatchAsAndroidDoes() {
        val field = HttpURLConnection::class.java.getDeclaredField("methods")
        // Reflection's set refuses a static final field, so the JDK-internal Unsafe singleton is
        // fetched to overwrite the array slot directly.
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        // A static field is addressed by its holder base plus an offset, not through an instance.
        val base = unsafe.staticFieldBase(field)
        val offset = unsafe.staticFieldOffset(field)
        val methods = unsafe.getObject(base, offset) as Array<String>
        // A new array with PATCH appended replaces the old one. The membership check stops
        // repeated onCreate calls from appending it twice.
        if ("PATCH" !in methods) unsafe.putObject(base, offset, methods + "PATCH")
    }
}

/**
 * Provider entries name the implementation classes as strings. The JCA creates them by reflection,
 * so Store and AesGenerator need public no-argument constructors.
 */
class FakeAndroidKeyStore : Provider(NAME, "1.0", "in-memory AndroidKeyStore for tests") {
    init {
        put("KeyStore.$NAME", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        /**
         * Shared by Store and AesGenerator across every test in the JVM. Wrapped as synchronized
         * so that concurrent access keeps the map consistent.
         */
        val keys: MutableMap<String, Key> = Collections.synchronizedMap(mutableMapOf())
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * No creation time is stored, so an existing alias reports the time of the call.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (alias in keys) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
            keys[alias] = key
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        /**
         * Enumerates a copied list, so a put or remove during the enumeration does not disturb it.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = alias in keys
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = alias in keys
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * Nothing is persisted: load and store do nothing, and keys exist only in the companion
         * map.
         */
        override fun engineStore(stream: java.io.OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) = Unit
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var alias: String? = null
        /**
         * 256 bits unless init supplies a size. A spec size of 0 or less also falls back to 256.
         */
        private var size = 256

        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) {
            size = keysize
        }
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // android.security.keystore.KeyGenParameterSpec, read by name (it comes from Robolectric's classes)
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            size = (params.javaClass.getMethod("getKeySize").invoke(params) as Int).takeIf { it > 0 } ?: 256
        }
        override fun engineGenerateKey(): SecretKey {
            // Asks SunJCE by name, because a plain AES lookup would resolve back to this provider
            // at position 1 and recurse.
            val key = KeyGenerator.getInstance("AES", "SunJCE").apply { init(size) }.generateKey()
            // Only the spec-based init sets alias. A key made after a size-only init is returned
            // but not stored.
            alias?.let { keys[it] = key }
            return key
        }
    }
}
