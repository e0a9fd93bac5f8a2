package su.torvilia.app.host

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Host stand-in (Robolectric shadow) for the system side of VpnService.Builder.establish, which
 * Robolectric does not provide: it hands the app the read end of a pipe as its TUN descriptor,
 * so the service's own code runs on; no traffic is carried.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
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
