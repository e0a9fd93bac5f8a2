package su.torvilia.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import su.torvilia.app.ui.i18n.t

@Composable
fun AuthEmailScreen(onCodeSent: (String) -> Unit, onSkip: () -> Unit) {
    val model: AuthViewModel = hiltViewModel()
    // Collection pauses while the screen's lifecycle is below STARTED, so state updates are not
    // taken while the screen is in the background.
    val state by model.state.collectAsStateWithLifecycle()
    AuthScaffold {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Keyboard Done and the Next button both call sendCode with the same callback, so the
            // two paths behave alike. The field is disabled while loading is set, so the email
            // cannot change until it clears.
            TextField(
                value = state.email,
                onValueChange = model::onEmailChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.loading,
                placeholder = { Text(t("auth.email")) },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = { model.sendCode(onCodeSent) }),
                singleLine = true,
                shape = authTextFieldShape,
                colors = authTextFieldColors()
            )
            AuthPrimaryButton(
                text = t("auth.next"),
                loading = state.loading,
                enabled = true,
                onClick = { model.sendCode(onCodeSent) },
                modifier = Modifier.padding(top = 10.dp)
            )
            AuthTextButton(
                text = t("auth.skip"),
                onClick = { model.skip(onSkip) },
                modifier = Modifier.padding(top = 10.dp),
                enabled = !state.loading
            )
            // An empty error string means no error, so the message is left out entirely and takes
            // no space.
            if (state.error.isNotEmpty()) AuthErrorText(
                text = state.error,
                modifier = Modifier.padding(top = 10.dp)
            )
        }
    }
}
