package su.torvilia.app.vpn

import hev.htproxy.TProxyService

/**
 * Bridge to `hev-socks5-tunnel`: forwards the TUN fd's IP traffic into a SOCKS5 server.
 */
object HevTunnel {
  fun start(configPath: String, fd: Int) {
    // fd is the TUN descriptor whose IP traffic is forwarded to the SOCKS5 server.
    TProxyService.TProxyStartService(configPath, fd)
  }

  fun stop() {
    TProxyService.TProxyStopService()
  }

  /** Builds a minimal hev-socks5-tunnel YAML config pointing at the given SOCKS5 server. */
  fun buildConfig(
    socksAddress: String,
    socksPort: Int,
    mtu: Int,
    logFile: String? = null,
  ): String {
    val sb = StringBuilder()
    // Two-space indentation nests each key under its section, and changing it alters the YAML
    // structure.
    sb.append("tunnel:\n")
    sb.append("  mtu: ").append(mtu).append('\n')
    sb.append("socks5:\n")
    sb.append("  port: ").append(socksPort).append('\n')
    // The address is written unquoted, as raw YAML.
    sb.append("  address: ").append(socksAddress).append('\n')
    sb.append("  udp: 'udp'\n")
    sb.append("misc:\n")
    sb.append("  task-stack-size: 81920\n")
    sb.append("  log-level: info\n")
    // The log-file key is omitted when the path is null or blank.
    if (!logFile.isNullOrBlank()) {
      sb.append("  log-file: ").append(logFile).append('\n')
    }
    return sb.toString()
  }
}
