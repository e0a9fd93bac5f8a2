/*
 * Shows the code-entry step of sign-in for one email. Input, loading and error state come from a
 * Hilt-provided AuthViewModel, and every edit goes back to it through onCodeChange. The code is
 * verified with checkCode(email) in two ways: automatically when the code reaches four characters,
 * or from the button, which is enabled only at that length. Going back is left to the caller's
 * onBack.
 */
package su.torvilia.app.ui.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.mediumStyle
import su.torvilia.app.ui.theme.MontserratBoldFamily

/**
 * Экран ввода 4-значного кода. Авто-сабмит когда код заполнен.
 */
@Composable
fun AuthCodeScreen(
    email: String,
    onBack: () -> Unit,
) {
    // The view model comes from the nearest ViewModelStoreOwner, so its state survives
    // recomposition of this screen.
    val vm: AuthViewModel = hiltViewModel()
    // Collection pauses while the lifecycle is below STARTED, so the screen does not react to
    // state changes while it is in the background.
    val state by vm.state.collectAsStateWithLifecycle()

    // Автоотправка при полном коде.
    LaunchedEffect(state.code) {
        // The effect is keyed only on the code text, so a change in loading alone never restarts
        // it. Typing "123" and then "1234" fires checkCode once. If loading is already true at
        // that moment, the submit is skipped until the code changes again.
        if (state.code.length == 4 && !state.loading) {
            vm.checkCode(email)
        }
    }

    AuthScaffold {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // "Email с кодом отправлен на <email>" — 12sp, dim + email шрифтом Montserrat Bold
            val annotated = buildAnnotatedString {
                withStyle(SpanStyle(color = XbitColors.textDim)) {
                    append(t("auth.code_sent_to")); append(" ")
                }
                withStyle(
                    SpanStyle(
                        color = XbitColors.text,
                        fontWeight = FontWeight.Normal,
                        fontFamily = MontserratBoldFamily,
                    ),
                ) {
                    // The email is shown exactly as the caller passed it.
                    append(email)
                }
            }
            Text(
                text = annotated,
                style = mediumStyle(12.sp),
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
            )

            // Поле ввода кода — крупный шрифт с letter-spacing
            val bigCodeStyle = mediumStyle(fontSize = 22.sp).merge(
                androidx.compose.ui.text.TextStyle(
                    letterSpacing = 0.6.em,
                    textAlign = TextAlign.Center,
                ),
            )
            // Every edit is forwarded unchanged, so any length cap or digit filtering must happen
            // in onCodeChange. NumberPassword only selects the keyboard and does not block pasted
            // text.
            TextField(
                value = state.code,
                onValueChange = vm::onCodeChange,
                placeholder = { Text("• • • •", color = XbitColors.textDim, fontFamily = MontserratBoldFamily, fontSize = 22.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth()) },
                singleLine = true,
                enabled = !state.loading,
                modifier = Modifier.fillMaxWidth(),
                shape = authTextFieldShape,
                colors = authTextFieldColors(),
                textStyle = bigCodeStyle,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            )

            // The button is enabled only at exactly four characters. Loading is passed to the
            // button separately.
            AuthPrimaryButton(
                text = t("auth.login"),
                loading = state.loading,
                enabled = state.code.length == 4,
                onClick = { vm.checkCode(email) },
                modifier = Modifier.padding(top = 10.dp),
            )

            // An empty error string means there is no error, so nothing is shown.
            if (state.error.isNotEmpty()) {
                AuthErrorText(state.error, Modifier.padding(top = 10.dp))
            }

            // Back only calls onBack and leaves the view-model state as it is.
            AuthTextButton(
                text = t("auth.back"),
                onClick = onBack,
                modifier = Modifier.padding(top = 10.dp),
            )
        }
    }
}
