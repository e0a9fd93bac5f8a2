// Stand-in for the native hev-socks5-tunnel library (JNI class hev/htproxy/TProxyService): it moves
// no traffic, it only records the tunnel's state.
package hev.htproxy

import java.io.File

object TProxyService {
    /** The config text of the running tunnel, null when stopped. */
    @Volatile
    var config: String? = null
        private set

    /** Reads [configPath] (a missing file fails) and records the tunnel as started on [fd]. */
    @JvmStatic
    fun TProxyStartService(configPath: String, fd: Int) {
        // fd is ignored here; the native library runs the tunnel on it.
        config = File(configPath).readText()
    }

    @JvmStatic
    fun TProxyStopService() {
        config = null
    }
}
