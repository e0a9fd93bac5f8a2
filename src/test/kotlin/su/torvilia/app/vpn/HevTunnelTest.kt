/*
 * Checks that HevTunnel.buildConfig fills fixed YAML sections from the address, port and MTU, and
 * adds a log-file line only for a non-blank path.
 */
package su.torvilia.app.vpn

import org.junit.Assert.assertEquals
import org.junit.Test

class HevTunnelTest {

    /**
     * The empty line before the closing quotes leaves a trailing newline after trimIndent, so an
     * appended log-file line starts on its own line, indented under misc.
     */
    private val sections = """
        tunnel:
          mtu: 8500
        socks5:
          port: 10808
          address: 127.0.0.1
          udp: 'udp'
        misc:
          task-stack-size: 81920
          log-level: info

    """.trimIndent()

    @Test
    fun buildConfigWritesTheLogFileOnlyWhenGiven() {
        assertEquals(sections, HevTunnel.buildConfig("127.0.0.1", 10808, 8500))
        assertEquals(sections, HevTunnel.buildConfig("127.0.0.1", 10808, 8500, logFile = " "))
        assertEquals(
            sections + "  log-file: /data/hev.log\n",
            HevTunnel.buildConfig("127.0.0.1", 10808, 8500, logFile = "/data/hev.log"),
        )
    }
}
