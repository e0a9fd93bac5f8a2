/*
 * Renders the two dialogs of the VPN diagnosis flow: a prompt to confirm or dismiss before a run,
 * and a progress dialog that lists diagnosis steps as a vertical timeline. VpnDiagnoseDialog draws
 * one DiagnoseStepRow per DiagnoseStepState. Each row gets its dot colour from DiagnoseDot, its
 * title key from StepLabels and its second line from stepDetail. The caller owns the steps list
 * and the running flag, and the dialog simply recomposes from them, passing user actions back
 * through onCancel and onDone.
 */
package su.torvilia.app.ui.connection.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import su.torvilia.app.domain.model.DiagnoseStatus
import su.torvilia.app.domain.model.DiagnoseStepState
import su.torvilia.app.ui.components.XbitSpinner
import su.torvilia.app.ui.components.dialogButtonFontSize
import su.torvilia.app.ui.components.dialogButtonHeight
import su.torvilia.app.ui.components.dialogButtonHorizontalPadding
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.mediumStyle

/**
 * Диалог подтверждения перед запуском диагностики.
 */
@Composable
fun DiagnoseConfirmDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside the dialog or pressing back calls onDismiss, the same callback as the
    // dismiss button, so both routes close the prompt the same way.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                modifier = Modifier.height(dialogButtonHeight),
                contentPadding = PaddingValues(horizontal = dialogButtonHorizontalPadding),
            ) { Text(t("connection.diagnose_confirm"), style = mediumStyle(dialogButtonFontSize, XbitColors.primary)) }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.height(dialogButtonHeight),
                contentPadding = PaddingValues(horizontal = dialogButtonHorizontalPadding),
            ) { Text(t("connection.diagnose_dismiss"), style = mediumStyle(dialogButtonFontSize, XbitColors.textDim)) }
        },
        title = { Text(t("connection.diagnose_confirm_title"), style = mediumStyle(17.sp, XbitColors.text)) },
        text = {
            Text(
                t("connection.diagnose_confirm_text"),
                style = mediumStyle(14.sp, XbitColors.textDim),
            )
        },
        shape = XbitShapes.card,
        containerColor = XbitColors.surface,
    )
}

/**
 * Модальное окно диагностики. Пока диагностика идёт, окно не закрывается по тапу мимо —
 * только кнопкой «Отмена»; после завершения закрытие вызывает onDone.
 */
@Composable
fun VpnDiagnoseDialog(
    steps: List<DiagnoseStepState>,
    running: Boolean,
    onCancel: () -> Unit,
    onDone: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = { if (!running) onDone() },
        confirmButton = {
            if (running) {
                // While running, the confirm slot holds the Cancel button; otherwise it holds
                // Done. No dismissButton is passed, so exactly one button is shown at a time.
                TextButton(
                    onClick = onCancel,
                    modifier = Modifier.height(dialogButtonHeight),
                    contentPadding = PaddingValues(horizontal = dialogButtonHorizontalPadding),
                ) {
                    Text(t("connection.diagnose_cancel"), style = mediumStyle(dialogButtonFontSize, XbitColors.textDim))
                }
            } else {
                TextButton(
                    onClick = onDone,
                    modifier = Modifier.height(dialogButtonHeight),
                    contentPadding = PaddingValues(horizontal = dialogButtonHorizontalPadding),
                ) { Text(t("connection.diagnose_done"), style = mediumStyle(dialogButtonFontSize, XbitColors.primary)) }
            }
        },
        title = { Text(t("connection.diagnose_soft_title"), style = mediumStyle(17.sp, XbitColors.text)) },
        text = {
            Column(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 420.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                // showLine is false only for the last step, so the connector stops at the final
                // dot. With six steps, indexes 0 to 4 draw a line and index 5 does not. An empty
                // list leaves the column blank. The column is capped at 420dp and scrolls beyond
                // that.
                steps.forEachIndexed { index, state ->
                    DiagnoseStepRow(state = state, showLine = index < steps.lastIndex)
                }
            }
        },
        shape = XbitShapes.card,
        containerColor = XbitColors.surface,
    )
}

@Composable
private fun DiagnoseStepRow(state: DiagnoseStepState, showLine: Boolean) {
    // Skipped steps get a dimmed title, so they read as inactive next to steps that ran.
    val titleColor = if (state.status == DiagnoseStatus.SKIP) XbitColors.textDim else XbitColors.text
    val detail = stepDetail(state)

    // IntrinsicSize.Min gives the row the height of its tallest child. This lets the left column's
    // fillMaxHeight stretch to the text column, so the connector reaches the next row. The 36dp
    // minimum keeps rows with no detail from collapsing.
    Row(
        Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .heightIn(min = 36.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Колонка с индикатором + вертикальная линия до следующего шага
        Column(
            Modifier
                .width(14.dp)
                .fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(Modifier.padding(top = 4.dp)) {
                DiagnoseDot(state.status)
            }
            if (showLine) {
                // weight(1f) fills whatever height the 14dp-wide column has left after the dot and
                // both 4dp paddings. The line therefore grows with long detail text.
                Box(
                    Modifier
                        .padding(top = 4.dp)
                        .width(2.dp)
                        .weight(1f)
                        .background(XbitColors.border),
                )
            }
        }

        // The 14dp bottom padding is the gap between steps. It counts toward the row height, so
        // the connector line also spans that gap.
        Column(
            Modifier
                .weight(1f)
                .padding(bottom = 14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A step id missing from StepLabels is passed to t as is.
                Text(
                    t(StepLabels[state.id] ?: state.id),
                    style = mediumStyle(14.sp, titleColor),
                )
                // The spinner appears only for RUNNING steps, next to the title.
                if (state.status == DiagnoseStatus.RUNNING) {
                    XbitSpinner(size = 14.dp, strokeWidth = 2.dp, color = XbitColors.textDim)
                }
            }
            // stepDetail returns an empty string for RUNNING, for OK or FAIL with empty detail,
            // and for any other status, so no second line is drawn in those cases.
            if (detail.isNotEmpty()) {
                Text(
                    detail,
                    style = mediumStyle(
                        13.sp,
                        if (state.status == DiagnoseStatus.FAIL) XbitColors.danger else XbitColors.textDim,
                    ),
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}

@Composable
private fun DiagnoseDot(status: DiagnoseStatus) {
    // OK and FAIL get their own colours; RUNNING, SKIP and every other status share the dim
    // colour.
    val color = when (status) {
        DiagnoseStatus.OK -> XbitColors.success
        DiagnoseStatus.FAIL -> XbitColors.danger
        else -> XbitColors.textDim
    }
    // drawBehind is applied before clip, so the glow is not cut to the circle. With a 12dp dot,
    // the glow radius is 6dp + 3dp = 9dp, leaving a 3dp halo around it.
    Box(
        Modifier
            .size(12.dp)
            .then(
                if (status == DiagnoseStatus.OK) Modifier.drawBehind {
                    drawCircle(XbitColors.successGlow, radius = size.minDimension / 2f + 3.dp.toPx())
                } else Modifier,
            )
            .clip(CircleShape)
            .background(color),
    )
}

@Composable
private fun stepDetail(state: DiagnoseStepState): String = when {
    state.status == DiagnoseStatus.SKIP -> t("connection.diagnose_skip")
    state.status == DiagnoseStatus.OK && state.detail.isNotEmpty() -> state.detail
    // For detail "timeout", the key "connection.diagnose_err_timeout" is looked up. If t returns
    // that exact key back, the raw "timeout" is shown instead.
    state.status == DiagnoseStatus.FAIL && state.detail.isNotEmpty() ->
        // Коды ошибок локализуются через i18n; если перевода нет — деталь выводится как есть.
        t("connection.diagnose_err_${state.detail}").let { localized ->
            if (localized == "connection.diagnose_err_${state.detail}") state.detail else localized
        }
    else -> ""
}

/**
 * Maps the step ids used in DiagnoseStepState to i18n keys for the step titles.
 */
private val StepLabels = mapOf(
    "xray" to "connection.diagnose_xray",
    "tun" to "connection.diagnose_tun",
    "route" to "connection.diagnose_route",
    "https" to "connection.diagnose_https",
    "dns" to "connection.diagnose_dns",
    "exit_ip" to "connection.diagnose_exit_ip",
)
