/*
 * Renders a scrollable screen that lists the devices of one subscription under a header row.
 * DevicesScreen shows one of three states: a spinner row while loading, a message when the list is
 * empty, or one card per device. The caller owns every piece of state (scroll position, loading
 * flag, the HWID being deleted) and receives back and delete taps as callbacks, so nothing here is
 * stored or fetched. DeviceCard builds its fields from DeviceRow and adds a delete link only when
 * the provider permits it, dimming and disabling that link during deletion.
 */
package su.torvilia.app.ui.connection

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import su.torvilia.app.domain.model.Device
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.ui.components.ProviderAvatar
import su.torvilia.app.ui.components.XbitSpinner
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitCard
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.boldStyle
import su.torvilia.app.ui.theme.mediumStyle
import su.torvilia.app.ui.theme.montserratBoldStyle

/**
 * Device list of a subscription. Delete is hidden when a known provider does not allow the delete-device API.
 */
@Composable
fun DevicesScreen(
    provider: Provider?,
    subscriptionHeader: String,
    devices: List<Device>,
    loading: Boolean,
    deletingHwid: String,
    onBack: () -> Unit,
    onDelete: (String) -> Unit,
    scrollState: ScrollState,
) {
    // Because verticalScroll comes before padding, the 16dp padding sits inside the scrolled
    // content and scrolls away with it.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(scrollState).padding(16.dp),
    ) {
        // Screen header: back arrow + provider logo + "Devices" + subscription header.
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, null, tint = XbitColors.text)
            }
            if (provider != null) {
                ProviderAvatar(provider, Modifier.padding(start = 10.dp), 48.dp)
            }
            Text(
                t("connection.devices"),
                modifier = Modifier.padding(start = if (provider != null) 10.dp else 4.dp),
                style = boldStyle(18.sp, XbitColors.text),
            )
            Text(
                subscriptionHeader,
                modifier = Modifier.padding(start = 8.dp),
                style = montserratBoldStyle(13.sp, XbitColors.textDim),
            )
        }
        when {
            // Loading is checked first, so while it is true any devices already passed in are
            // hidden behind the spinner row.
            loading -> EmptyRow(t("connection.loading_devices"), showSpinner = true)
            // The empty message appears only once loading is false; otherwise each device gets a
            // card, dimmed only if its hwid equals deletingHwid, with delete shown when the
            // provider is null or allows the "api_delete_device" API.
            devices.isEmpty() -> EmptyRow(t("connection.no_devices"), showSpinner = false)
            else -> devices.forEach { device ->
                DeviceCard(
                    device = device,
                    deleting = deletingHwid == device.hwid,
                    showDelete = provider == null || provider.allowsApi("api_delete_device"),
                    onDelete = { onDelete(device.hwid) },
                )
            }
        }
    }
}

/** Single device card: HWID, platform, OS version, model, user agent, timestamps. */
@Composable
private fun DeviceCard(
    device: Device,
    deleting: Boolean,
    showDelete: Boolean,
    onDelete: () -> Unit,
) {
    // The 12dp top padding separates the first card from the header and each later card from the
    // one above.
    XbitCard(modifier = Modifier.fillMaxWidth().padding(top = 12.dp)) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The "HWID" label is a literal, while every other label goes through t for
            // translation.
            DeviceRow("HWID", device.hwid)
            DeviceRow(t("connection.platform"), device.platform)
            DeviceRow(t("connection.os_version"), device.osVersion)
            DeviceRow(t("connection.device_model"), device.deviceModel)
            DeviceRow(t("connection.user_agent"), device.userAgent)
            DeviceRow(t("connection.created_at"), device.createdAt)
            DeviceRow(t("connection.updated_at"), device.updatedAt)
            if (showDelete) {
                // While deleting, the link drops to half opacity and its click is disabled, so
                // repeated taps cannot fire onDelete again for the same device.
                Text(
                    t("connection.delete_device"),
                    modifier = Modifier.padding(top = 8.dp)
                        .alpha(if (deleting) 0.5f else 1f)
                        .clickable(enabled = !deleting, onClick = onDelete),
                    style = mediumStyle(13.sp, XbitColors.danger),
                )
            }
        }
    }
}

/** A fixed-width key plus its value, "—" when the value is blank. */
@Composable
private fun DeviceRow(label: String, value: String) {
    // Trimming comes before the emptiness check, so "  " shows "—" and " abc " shows "abc".
    val text = value.trim().ifEmpty { "—" }
    Row(modifier = Modifier.fillMaxWidth()) {
        // The fixed 140dp label width lines up the values in a column across all rows of a card.
        Text(label, modifier = Modifier.width(140.dp), style = mediumStyle(13.sp, XbitColors.textDim))
        Text(text, style = mediumStyle(13.sp, XbitColors.text))
    }
}

/** A centered one-line state (loading or empty) with an optional spinner. */
@Composable
private fun EmptyRow(text: String, showSpinner: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When shown, the spinner sits to the left of the text with a 10dp gap.
        if (showSpinner) {
            XbitSpinner(
                modifier = Modifier.padding(end = 10.dp),
                size = 20.dp,
                strokeWidth = 2.dp,
            )
        }
        // No size is passed here, so mediumStyle's default font size applies, unlike the 13.sp
        // used in the card rows.
        Text(text, style = mediumStyle(color = XbitColors.textDim))
    }
}
