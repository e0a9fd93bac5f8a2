/*
 * Draws the shared frame for screens shown before sign-in. AuthBrand lays out the logo and the
 * "xbit" wordmark in a row. AuthScaffold stacks a full-screen background, a language switcher in
 * the top-end corner, a centred column holding the brand above the caller's content, and a privacy
 * notice pinned to the bottom. One local flag links the notice to the policy dialog: the notice
 * sets it and the dialog's dismiss clears it.
 */
package su.torvilia.app.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import su.torvilia.app.R
import su.torvilia.app.ui.components.LangSwitcher
import su.torvilia.app.ui.components.PrivacyPolicyDialog
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.extraBoldStyle

private val AuthBrandFontSize = 30.sp
private val AuthBrandLogoSize = 30.dp
private val AuthBrandGap = 10.dp

/** Бренд над формой: логотип + «xbit», центрировано. */
@Composable
fun AuthBrand() {
  Row(
    horizontalArrangement = Arrangement.spacedBy(AuthBrandGap),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The logo has no content description, so accessibility services skip it and read the text
    // beside it.
    Image(
      painter = painterResource(R.drawable.xbit),
      contentDescription = null,
      modifier = Modifier.size(AuthBrandLogoSize),
      contentScale = ContentScale.Fit,
    )
    Text(
      text = "xbit",
      style = extraBoldStyle(AuthBrandFontSize, XbitColors.text)
        .merge(TextStyle(letterSpacing = 0.04.em, lineHeight = 1.em)),
    )
  }
}

/**
 * Общий каркас экранов до авторизации: фон, системные инсеты,
 * переключатель языка в углу, бренд, контентная колонка и плашка
 * приватности с диалогом.
 */
@Composable
fun AuthScaffold(content: @Composable () -> Unit) {
  // A plain remember keeps the flag across recompositions only, so it is lost if the composition
  // is recreated.
  var showPrivacy by remember { mutableStateOf(false) }

  Box(
    modifier = Modifier
      .fillMaxSize()
      .background(XbitColors.bg),
  ) {
    // The inset padding is on this inner box, so the outer background still fills the area behind
    // the system bars.
    Box(modifier = Modifier.fillMaxSize().systemBarsPadding()) {
      // Переключатель языка — в правом верхнем углу.
      LangSwitcher(
        modifier = Modifier
          .align(Alignment.TopEnd)
          .padding(top = 14.dp, end = 16.dp),
      )

      // Top padding is 32dp and bottom padding is 56dp, so the centred content sits 12dp above the
      // middle. This leaves more room at the bottom, where the privacy notice is drawn over the
      // column.
      Column(
        modifier = Modifier
          .fillMaxSize()
          .padding(horizontal = 32.dp)
          .padding(top = 32.dp, bottom = 56.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        AuthBrand()
        // With a 300dp-wide column the content gets 300dp. With a 500dp-wide column it is capped
        // at 360dp and centred.
        Box(
          modifier = Modifier
            .padding(top = 32.dp)
            .widthIn(max = 360.dp)
            .fillMaxWidth(),
        ) {
          content()
        }
      }

      // The notice is declared after the column, so it is drawn on top of it.
      AuthPrivacyNotice(
        onOpenPolicy = { showPrivacy = true },
        modifier = Modifier
          .align(Alignment.BottomCenter)
          .padding(horizontal = 24.dp, vertical = 20.dp),
      )
    }
  }

  // The dialog is shown only while the flag is set.
  if (showPrivacy) {
    PrivacyPolicyDialog(onDismiss = { showPrivacy = false })
  }
}
