/*
 * Renders a tariff option as one row: a quantity text followed by a rounded price pill.
 * TariffOptionLabel builds the quantity from the option and a localized unit, then hands the
 * option's price and the currency to TariffPricePill, which joins them and draws them in the
 * secondary button colours.
 */
package su.torvilia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import su.torvilia.app.domain.model.TariffOption
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.buttonLabelStyle
import su.torvilia.app.ui.theme.buttonStyleFor
import su.torvilia.app.ui.theme.mediumStyle
import su.torvilia.app.util.FormatUtils

/**
 * Fixed pill height plus a minimum width keep short prices from shrinking the pill below 50dp.
 */
private val PricePillHeight = 32.dp
private val PricePillMinWidth = 50.dp
private val PricePillHorizontalPadding = 12.dp
private val PricePillFontSize = 12.sp

/**
 * Shared label/package row for tariff options.
 *
 * - Months: `30 мес. [120 ₽]`
 * - Traffic packages: `30 ГБ [120 ₽]`
 */
@Composable
fun TariffOptionLabel(
    option: TariffOption,
    currency: String,
    isTraffic: Boolean,
    modifier: Modifier = Modifier
) {
    // Only isTraffic picks the shown field: trafficGb with the GB unit, otherwise month with the
    // short month unit; the other field is ignored.
    val primaryText = if (isTraffic) {
        "${FormatUtils.infOrNum(option.trafficGb)} ${t("common.gb")}"
    } else {
        "${FormatUtils.infOrNum(option.month)} ${t("connection.month_short")}"
    }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = primaryText,
            style = mediumStyle(color = XbitColors.text)
        )
        TariffPricePill(option.price, currency)
    }
}

@Composable
private fun TariffPricePill(price: String, currency: String) {
    val style = buttonStyleFor(XbitColors.secondary)
    // Empty parts are dropped before joining, so price "120" with an empty currency gives "120"
    // with no trailing space, while both present give "120 ₽".
    val priceText = listOf(price, currency)
        .filter { it.isNotEmpty() }
        .joinToString(" ")
        .uppercase()
    // Clip comes before background so the fill takes the pill shape, and padding comes after it so
    // the padded area is filled too.
    Box(
        modifier = Modifier
            .height(PricePillHeight)
            .defaultMinSize(minWidth = PricePillMinWidth)
            .clip(XbitShapes.pill)
            .background(style.background)
            .padding(horizontal = PricePillHorizontalPadding),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = priceText,
            style = buttonLabelStyle(color = style.label, fontSize = PricePillFontSize)
        )
    }
}
