package su.torvilia.app.ui.connection

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import su.torvilia.app.domain.model.PingType
import su.torvilia.app.domain.model.ServerProfile
import su.torvilia.app.domain.model.Subscription
import su.torvilia.app.domain.model.TariffOption
import su.torvilia.app.ui.provider.ProviderViewModel
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.mediumStyle

private fun ProviderViewModel.toggleCollapsedSubscription(sourceId: String) { toggleSubscriptionCollapsed(sourceId) }

private fun ProviderViewModel.selectServerAt(index: Int) { selectServer(index) }

private fun ProviderViewModel.purchaseSubscriptionOption(scope: CoroutineScope, subscription: Subscription, option: TariffOption, context: Context) { scope.launch { purchaseTariff(subscription, option, context) } }

private fun ProviderViewModel.renewSubscriptionOption(scope: CoroutineScope, subscription: Subscription, option: TariffOption, context: Context) { scope.launch { renewTariff(subscription, option, context) } }

private fun ((Subscription) -> Unit).invokeSubscriptionCallback(subscription: Subscription) = this(subscription)

private fun ((Subscription) -> Unit).invokeSubscriptionHandler(subscription: Subscription) = this(subscription)

/**
 * Blank counts as unset here, including whitespace-only sources, which is stricter than the
 * label's empty check.
 */
private fun Subscription.runIfSourceSet(action: () -> Unit) { if (source.isNotBlank()) action() }

private fun PingViewModel.pingSubscriptionServers(subscription: Subscription, type: PingType) = pingAll(subscription.servers, type)

/**
 * Wraps the server in a one-item list so the same pingAll path handles single pings.
 */
private fun PingViewModel.pingSingleServer(server: ServerProfile, type: PingType) = pingAll(listOf(server), type)

// Shows the provider and server names one per line, skipping empty ones.
@Composable
private fun ConnectedServerLabel(
    providerName: String,
    serverName: String,
    modifier: Modifier = Modifier
) {
    // Only empty strings are dropped, so a whitespace-only name still takes a row; at most two
    // rows result.
    val lines = listOf(providerName, serverName).filter { it.isNotEmpty() }
    // The fixed 40dp fits exactly two 20dp rows. With one row, Arrangement.Top keeps it at the
    // top, so the label's height does not change.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        lines.forEach { line ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(20.dp),
                contentAlignment = Alignment.Center
            ) {
                // One line with an ellipsis keeps long names inside the 20dp row instead of
                // pushing into the next one.
                Text(
                    text = line,
                    style = mediumStyle(14.sp, XbitColors.text),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
