package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import su.torvilia.app.domain.model.PingState
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.domain.model.nodeAddressKey
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.mediumStyle

/**
 * 72 hours, i.e. 259200 seconds.
 */
private const val SERVER_SOON_EXPIRATION_THRESHOLD_SEC = 60L * 60L * 72L

private const val SERVER_LOAD_WARNING_THRESHOLD = 80.0

private const val SERVER_LOAD_DANGER_THRESHOLD = 95.0

private fun nodeLoadFor(loads: Map<String, Double>, address: String): Double? {
    val key = nodeAddressKey(address)
    // An empty address key yields no load instead of a lookup, and NaN or infinite loads count as
    // missing.
    return key.takeIf { it.isNotEmpty() }?.let { loads[it]?.takeIf(Double::isFinite) }
}

private fun serverLoadLevel(load: Double?): ServerLoadLevel? {
    val value = load?.takeIf(Double::isFinite) ?: return null
    return when {
        // Danger is tested first because any load at or above 95 would also pass the warning
        // check; loads below 80 get no level.
        value >= SERVER_LOAD_DANGER_THRESHOLD -> ServerLoadLevel.Danger
        value >= SERVER_LOAD_WARNING_THRESHOLD -> ServerLoadLevel.Warning
        else -> null
    }
}

/**
 * With no provider, every API name is allowed.
 */
private fun Provider?.allowsApi(name: String): Boolean =
    this?.allowsApi(name) ?: true

/**
 * expireAt is in epoch seconds; zero or negative means no expiry and never warns. An already
 * expired time gives a negative remainder and still counts as soon.
 */
private fun isExpireSoon(expireAt: Long): Boolean {
    if (expireAt <= 0L) return false
    val left = expireAt - System.currentTimeMillis() / 1000L
    return left <= SERVER_SOON_EXPIRATION_THRESHOLD_SEC
}

@Composable
private fun ServerName(
    name: String,
    load: Double?,
) {
    val nameColor = when (serverLoadLevel(load)) {
        ServerLoadLevel.Warning -> XbitColors.Warning
        ServerLoadLevel.Danger -> XbitColors.Danger
        null -> XbitColors.Text
    }
    Text(
        text = name,
        style = mediumStyle(14.sp, nameColor),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
private fun PingIndicator(state: PingState) {
    when (state) {
        is PingState.Idle -> Unit
        is PingState.Loading -> CircularProgressIndicator(
            modifier = Modifier.size(14.dp),
            color = XbitColors.Primary,
            strokeWidth = 2.dp,
        )
        is PingState.Done -> Text(
            text = state.ms?.let { "$it ${t("connection.ms")}" } ?: t("connection.ping_na"),
            style = mediumStyle(
                12.sp,
                if (state.ms == null) XbitColors.Danger else XbitColors.TextDim,
            ),
        )
    }
}

private fun virtualPageCount(realCount: Int) = realCount + 2
