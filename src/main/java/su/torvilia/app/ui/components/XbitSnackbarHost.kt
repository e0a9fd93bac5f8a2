/*
 * Shows incoming snackbar messages as a stack of pill-shaped cards below the status bar. The host
 * collects the flow into a state list, giving each message its own id. An item ends in two steps:
 * dismissing it (by timer or the close button) marks it and starts its exit animation, and it is
 * removed from the list only once that animation has finished. SnackbarCard only draws the card;
 * it holds no state.
 */
package su.torvilia.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import su.torvilia.app.core.SnackbarKind
import su.torvilia.app.core.SnackbarMessage
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.mediumStyle

/**
 * Показывает снэкбары из потока [messages] стопкой под статус-баром.
 * Каждый снэкбар скрывается по истечении своей длительности или по кнопке закрытия.
 */
@Composable
fun XbitSnackbarHost(
    messages: SharedFlow<SnackbarMessage>,
    modifier: Modifier = Modifier,
) {
    // Kept in arrival order, so newer messages appear lower in the column; changes to this
    // snapshot list trigger recomposition.
    val items = remember { mutableStateListOf<VisibleSnackbar>() }
    // Incremented once per collected message, so two equal messages still get distinct ids and
    // keys.
    val nextId = remember { mutableLongStateOf(0L) }

    // Keyed on Unit, so collection runs for as long as the host is composed and does not restart
    // if a different flow is passed in.
    LaunchedEffect(Unit) {
        messages.collect { message ->
            items.add(
                VisibleSnackbar(
                    id = nextId.longValue++,
                    message = message,
                ),
            )
        }
    }
    // With nothing to show, the padded column is not composed and takes no space.
    if (items.isEmpty()) return

    Column(
        modifier = modifier
            .statusBarsPadding()
            .padding(horizontal = 24.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items.forEach { snackbar ->
            key(snackbar.id) {
                SnackbarItem(
                    snackbar = snackbar,
                    onDismiss = {
                        val index = items.indexOfFirst { it.id == snackbar.id }
                        if (index >= 0 && !items[index].dismissed) {
                            // The data class is immutable, so the entry is replaced with a copy;
                            // setting the element is what recomposes the item.
                            items[index] = items[index].copy(dismissed = true)
                        }
                    },
                    onExited = {
                        items.removeAll { it.id == snackbar.id }
                    },
                )
            }
        }
    }
}

@Composable
private fun SnackbarItem(
    snackbar: VisibleSnackbar,
    onDismiss: () -> Unit,
    onExited: () -> Unit,
) {
    // Starting at false with target true makes the enter animation run on first appearance.
    val state = remember {
        MutableTransitionState(false).apply { targetState = true }
    }

    // Runs once per item, so the delay is not restarted when recomposition changes dismissed; it
    // is cancelled if the item leaves composition first.
    LaunchedEffect(snackbar.id) {
        delay(snackbar.message.durationMs)
        onDismiss()
    }

    LaunchedEffect(snackbar.dismissed) {
        if (snackbar.dismissed) state.targetState = false
    }

    // At start current is false but target is true, so this fires only after the exit animation
    // has settled, e.g. after dismissal current goes true to false and isIdle becomes true.
    LaunchedEffect(state.currentState, state.targetState) {
        if (state.isIdle && !state.currentState && !state.targetState) {
            onExited()
        }
    }

    AnimatedVisibility(
        visibleState = state,
        enter = slideInVertically { -it } + fadeIn(),
        exit = slideOutVertically { -it } + fadeOut(),
    ) {
        SnackbarCard(
            message = snackbar.message,
            onClose = onDismiss,
        )
    }
}

@Composable
private fun SnackbarCard(
    message: SnackbarMessage,
    onClose: () -> Unit,
) {
    val textColor: Color
    val cardModifier: Modifier
    val pillShape = XbitShapes.pill

    when (message.kind) {
        SnackbarKind.Success -> {
            textColor = XbitColors.textActive
            cardModifier = Modifier
                .fillMaxWidth()
                .clip(pillShape)
                .background(XbitColors.surface)
                .background(XbitColors.overlay08)
                .border(1.dp, XbitColors.border, pillShape)
        }
        SnackbarKind.Error -> {
            textColor = Color.Black
            cardModifier = Modifier
                .fillMaxWidth()
                .clip(pillShape)
                .background(XbitColors.danger)
        }
    }

    Box(modifier = cardModifier) {
        Row(
            modifier = Modifier.padding(start = 24.dp, end = 24.dp, top = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = message.text,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 8.dp),
                style = mediumStyle(13.sp, textColor),
                lineHeight = 16.sp,
            )
            TextButton(
                onClick = onClose,
                colors = ButtonDefaults.textButtonColors(contentColor = textColor),
                contentPadding = PaddingValues(start = 8.dp, end = 0.dp, top = 2.dp, bottom = 2.dp),
            ) {
                Text(
                    text = t("connection.snackbar_close"),
                    style = mediumStyle(13.sp, textColor),
                )
            }
        }
    }
}

/** A message on screen; [dismissed] starts its exit animation before it is removed. */
private data class VisibleSnackbar(
    val id: Long,
    val message: SnackbarMessage,
    val dismissed: Boolean = false,
)
