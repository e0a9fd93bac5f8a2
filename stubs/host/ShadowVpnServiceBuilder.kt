/*
 * Accepts any prefix length and always returns a descriptor, whereas Android's Builder rejects
 * out-of-range prefixes and its establish can return null.
 */
package su.torvilia.app.host

import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.net.InetAddress
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Host stand-in (Robolectric shadow) for the system side of VpnService.Builder, which Robolectric
 * does not provide: addresses, routes and DNS servers given as text are checked with the JVM's
 * parser (Android's own parser is not on the JVM), and establish hands the app the read end of a
 * pipe as its TUN descriptor, so the service's own code runs on; no traffic is carried.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    @RealObject private lateinit var builder: VpnService.Builder

    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder = numeric(address)

    @Implementation
    fun addRoute(address: String, prefixLength: Int): VpnService.Builder = numeric(address)

    @Implementation
    fun addDnsServer(address: String): VpnService.Builder = numeric(address)

    private fun numeric(address: String): VpnService.Builder {
        require(address.all { it.isDigit() || it in ".:abcdefABCDEF" }) { "not a numeric address: $address" }
        InetAddress.getByName(address)
        return builder
    }

    @Implementation
    fun establish(): ParcelFileDescriptor {
        val pipe = ParcelFileDescriptor.createPipe()
        writeEnds += pipe[1]
        return pipe[0]
    }

    companion object {
        private val writeEnds = mutableListOf<ParcelFileDescriptor>()
    }
}
