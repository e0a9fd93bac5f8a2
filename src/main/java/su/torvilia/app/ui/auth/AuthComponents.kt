/*
 * Shared Compose building blocks for the auth screens: a text-field color set, two full-width
 * buttons, a centered error line and a privacy notice with a tappable link. Both buttons use the
 * same shape, 48dp height, horizontal padding, upper-cased label and dimmed disabled label color,
 * so they line up when stacked. The primary button also shows a spinner in place of its label
 * while loading. The notice builds its text at composition time from two translated strings and
 * forwards link taps to the caller's callback.
 */
package su.torvilia.app.ui.auth

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import su.torvilia.app.ui.components.XbitSpinner
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.buttonLabelStyle
import su.torvilia.app.ui.theme.mediumStyle

/** Corner shape for auth text fields. */
val authTextFieldShape: Shape = RoundedCornerShape(4.dp)

private val AuthButtonShape = XbitShapes.sm

private val AuthButtonHeight = 48.dp

private val AuthButtonHorizontalPadding = 20.dp

private val AuthButtonFontSize = 16.sp

/**
 * The regular text color at 26% opacity, used for the label whenever a button cannot be clicked.
 */
private val AuthDisabledLabel = XbitColors.text.copy(alpha = 0.26f)

/**
 * Indicator colors are transparent in every state, so fields show no underline. The container uses
 * one color whether focused, unfocused or disabled, so only the text and placeholder colors change
 * with state.
 */
@Composable
fun authTextFieldColors(
    containerColor: Color = XbitColors.surface,
): TextFieldColors =
    TextFieldDefaults.colors(
        focusedTextColor = XbitColors.text,
        unfocusedTextColor = XbitColors.text,
        disabledTextColor = XbitColors.textDim,
        focusedContainerColor = containerColor,
        unfocusedContainerColor = containerColor,
        disabledContainerColor = containerColor,
        cursorColor = XbitColors.primary,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
        disabledIndicatorColor = Color.Transparent,
        focusedPlaceholderColor = XbitColors.textDim,
        unfocusedPlaceholderColor = XbitColors.textDim,
    )

@Composable
fun AuthPrimaryButton(
    text: String,
    loading: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Loading counts as not clickable, so repeat taps are ignored while a request is running:
    // enabled=true with loading=true gives clickable=false.
    val clickable = enabled && !loading
    Surface(
        onClick = onClick,
        enabled = clickable,
        modifier = modifier
            .fillMaxWidth()
            .height(AuthButtonHeight),
        shape = AuthButtonShape,
        color = XbitColors.surface,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AuthButtonHorizontalPadding),
            contentAlignment = Alignment.Center,
        ) {
            // The spinner replaces the label rather than sitting beside it, and the fixed Surface
            // height keeps the button the same size in both states.
            if (loading) {
                XbitSpinner(
                    size = 20.dp,
                    strokeWidth = 2.dp,
                    color = XbitColors.textDim,
                )
            } else {
                // This branch runs only when loading is false, so clickable equals enabled here
                // and the dimmed color shows only when enabled is false.
                Text(
                    text = text.uppercase(),
                    style = buttonLabelStyle(
                        color = if (clickable) XbitColors.text else AuthDisabledLabel,
                        fontSize = AuthButtonFontSize,
                    ),
                )
            }
        }
    }
}

@Composable
fun AuthTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Same size, shape and label style as the primary button, but with a transparent background
    // and no loading state.
    Surface(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier
            .fillMaxWidth()
            .height(AuthButtonHeight),
        shape = AuthButtonShape,
        color = Color.Transparent,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AuthButtonHorizontalPadding),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = text.uppercase(),
                style = buttonLabelStyle(
                    color = if (enabled) XbitColors.text else AuthDisabledLabel,
                    fontSize = AuthButtonFontSize,
                ),
            )
        }
    }
}

@Composable
fun AuthErrorText(text: String, modifier: Modifier = Modifier) {
    // The full width plus center alignment keeps wrapped multi-line messages centered under the
    // buttons.
    Text(
        text = text,
        style = mediumStyle(color = XbitColors.dangerMuted),
        textAlign = TextAlign.Center,
        modifier = modifier.fillMaxWidth(),
    )
}

@Composable
fun AuthPrivacyNotice(onOpenPolicy: () -> Unit, modifier: Modifier = Modifier) {
    val prefix = t("privacy.agree_prefix")
    val linkText = t("privacy.agree_link")
    val annotated = buildAnnotatedString {
        append(prefix)
        // The prefix and the link text are looked up separately, so this single space is what
        // separates them in the sentence.
        append(" ")
        // Only the text appended inside this block is tappable and styled as a link. The preceding
        // prefix stays plain text.
        withLink(
            LinkAnnotation.Clickable(
                tag = "privacy",
                styles = TextLinkStyles(
                    style = SpanStyle(
                        color = XbitColors.success,
                        textDecoration = TextDecoration.Underline,
                    ),
                ),
                linkInteractionListener = remember(onOpenPolicy) {
                    // This listener is remembered with onOpenPolicy as its key, so it is rebuilt
                    // only when a new callback instance arrives. It ignores the link argument and
                    // just calls onOpenPolicy.
                    LinkInteractionListener { onOpenPolicy() }
                },
            ),
        ) {
            append(linkText)
        }
    }
    // The whole notice uses 12sp dim text. Only the link span overrides this with the success
    // color and an underline.
    Text(
        text = annotated,
        style = mediumStyle(fontSize = 12.sp, color = XbitColors.textDim),
        textAlign = TextAlign.Center,
        modifier = modifier.fillMaxWidth(),
    )
}
