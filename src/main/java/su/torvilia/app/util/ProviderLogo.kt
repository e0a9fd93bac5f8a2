package su.torvilia.app.util

import java.net.URI
import su.torvilia.app.domain.model.Provider

/**
 * Derives the service origin from an API base URL and builds a full logo URL
 * from a [Provider]'s `provider_id` + `version`.
 *
 * The returned URL is never null; on malformed input it is empty (no crash).
 */
object ProviderLogo {

  /**
   * Reduces [base] to `scheme://host[:port]`, dropping any path.
   *  - `https://api.example/api`        → `https://api.example`
   *  - `http://203.0.113.5:8443/api`    → `http://203.0.113.5:8443`
   * Returns `""` for blank or unparsable input.
   */
  fun apiBaseToOrigin(base: String): String {
    val trimmed = base.trim()
    if (trimmed.isEmpty()) return ""
    // Any URI parse failure, or a missing scheme or host, yields "" instead of throwing.
    return runCatching {
      val uri = URI(trimmed)
      // -1 means no explicit port, so default ports stay implicit in the origin.
      val port = if (uri.port == -1) "" else ":${uri.port}"
      "${requireNotNull(uri.scheme)}://${requireNotNull(uri.host)}$port"
    }.getOrDefault("")
  }

  /**
   * Build the logo URL for [provider]. Returns the URL — never null — so the call site can
   * hand it straight to an image loader; empty when origin or provider id is blank.
   *
   * @param origin the service origin obtained from [apiBaseToOrigin] (or `""` if unavailable).
   */
  fun url(origin: String, provider: Provider): String {
    val providerId = provider.providerId.trim()
    // Trailing slashes are dropped so the path never starts with "//".
    val cleanOrigin = origin.trim().trimEnd('/')
    return if (cleanOrigin.isEmpty() || providerId.isEmpty()) {
      ""
    } else {
      "$cleanOrigin/storage/providers/$providerId.png?v=${provider.version}"
    }
  }
}
