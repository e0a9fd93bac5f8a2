/*
 * Builds the root Compose UI. It gets snackbar and update ViewModels scoped to the hosting
 * activity and an app-shell ViewModel, then provides localized strings through LocalStrings to
 * everything below. Three effects drive the NavController from shell state: one switches between
 * the auth and connection routes, one returns to the email screen on each requireAccount emission,
 * and one opens connection once a pending deep link is let through. Provider errors are shown once
 * as a snackbar and then cleared. Before installing, the update dialog checks the unknown-sources
 * install permission and otherwise sends the user to system settings.
 */
package su.torvilia.app.ui

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.rememberNavController
import su.torvilia.app.core.deeplink.DeepLink
import su.torvilia.app.ui.components.UpdateConfirmDialog
import su.torvilia.app.ui.components.XbitSnackbarHost
import su.torvilia.app.ui.i18n.LocalStrings
import su.torvilia.app.ui.i18n.Strings
import su.torvilia.app.ui.navigation.XbitNavHost
import su.torvilia.app.ui.theme.XbitAppBackground

@Composable
fun XbitApp() {
    // The cast throws if the context is not itself a ComponentActivity. Passing activity to
    // hiltViewModel means the snackbar and update ViewModels come from the activity's store, not
    // from a navigation destination's.
    val activity = LocalContext.current as ComponentActivity
    val snackbarViewModel = hiltViewModel<SnackbarViewModel>(activity)
    val updateViewModel = hiltViewModel<UpdateViewModel>(activity)
    val dialogVisible by updateViewModel.dialogVisible.collectAsStateWithLifecycle()

    // The callback ignores the result code and asks the package manager again, because returning
    // from settings says nothing about whether the permission was granted.
    val installSettingsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) {
        if (activity.packageManager.canRequestPackageInstalls()) updateViewModel.install()
        else updateViewModel.reportPermissionMissing()
    }

    val appShellViewModel = hiltViewModel<AppShellViewModel>()
    val lang by appShellViewModel.lang.collectAsStateWithLifecycle()
    val authenticated by appShellViewModel.authenticated.collectAsStateWithLifecycle()
    val hasSession by appShellViewModel.hasSession.collectAsStateWithLifecycle()
    val pendingDeepLink by appShellViewModel.pendingDeepLink.collectAsStateWithLifecycle()
    val providerLastError by appShellViewModel.providerLastError.collectAsStateWithLifecycle()
    // The effect is keyed on the error value, so clearing it re-runs the effect with null, which
    // does nothing. The same message can therefore show again after a later error.
    LaunchedEffect(providerLastError) {
        if (!providerLastError.isNullOrEmpty()) {
            snackbarViewModel.showError(providerLastError.orEmpty())
            appShellViewModel.clearProviderError()
        }
    }
    // Strings is rebuilt only when lang changes, and the ViewModel's locale is read at that
    // moment.
    val strings = remember(lang) { Strings(appShellViewModel.locale, lang) }

    CompositionLocalProvider(LocalStrings provides strings) {
        val navController = rememberNavController()

        // Example: with hasSession false at launch, the app opens on auth/email; later route
        // changes come from the effects below.
        val startDestination = if (hasSession) "connection" else "auth/email"

        // Auth gate: track auth state changes and navigate accordingly
        LaunchedEffect(authenticated, hasSession) {
            // If there is no current destination yet, nothing happens until authenticated or
            // hasSession changes again.
            val current = navController.currentDestination?.route ?: return@LaunchedEffect
            val isAuthRoute = current == "auth/email" || current == "auth/code/{email}"
            // Example: with authenticated true on auth/code/{email}, the app lands on connection.
            // With hasSession false on connection, it lands on auth/email. With authenticated true
            // on a non-auth route, nothing happens.
            if (authenticated && isAuthRoute) {
                navController.navigate("connection") {
                    // popUpTo(0) with inclusive removes every back-stack entry, so Back cannot
                    // return to the screen being left.
                    popUpTo(0) { inclusive = true }
                    launchSingleTop = true
                }
            } else if (!hasSession && !isAuthRoute) {
                navController.navigate("auth/email") {
                    popUpTo(0) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }

        // Account required → back to the auth screen
        LaunchedEffect(navController) {
            // Unlike the gate above, this keeps the back stack. Emissions that arrive while an
            // auth route is already showing are ignored.
            appShellViewModel.requireAccount.collect {
                val current = navController.currentDestination?.route
                if (current != "auth/email" && current != "auth/code/{email}") {
                    navController.navigate("auth/email") {
                        launchSingleTop = true
                    }
                }
            }
        }

        // Handle pending deep link
        LaunchedEffect(authenticated, hasSession, pendingDeepLink) {
            // This effect only navigates and never clears pendingDeepLink.
            val dl = pendingDeepLink ?: return@LaunchedEffect
            // An add-provider link without a token waits for authentication;
            // every link waits for a session.
            if (dl is DeepLink.AddProvider && dl.link == null && !authenticated) return@LaunchedEffect
            // Example: an AddProvider link with a non-null link passes with hasSession true even
            // if authenticated is false. With link null, it also needs authenticated.
            if (!hasSession) return@LaunchedEffect
            // Navigate to connection
            val current = navController.currentDestination?.route
            if (current != "connection") {
                navController.navigate("connection") {
                    // Pops back to connection while saving state, and restoreState brings that
                    // state back, so connection is not stacked twice.
                    popUpTo("connection") { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        }

        // Children draw in order, so the background sits under the NavHost, and the snackbar and
        // dialog draw on top.
        Box(modifier = Modifier.fillMaxSize()) {
            XbitAppBackground()
            XbitNavHost(
                navController = navController,
                startDestination = startDestination,
                modifier = Modifier.fillMaxSize(),
            )
            XbitSnackbarHost(
                snackbarViewModel.messages,
                modifier = Modifier.align(Alignment.TopCenter),
            )
            if (dialogVisible) {
                UpdateConfirmDialog(
                    onConfirm = {
                        // Pre-flight the install-from-unknown-sources permission; without it,
                        // open the per-package settings page so the user can grant it.
                        if (activity.packageManager.canRequestPackageInstalls()) {
                            updateViewModel.install()
                        } else {
                            // The dialog is hidden first. The launcher callback later calls
                            // install or reportPermissionMissing with no dialog showing.
                            updateViewModel.dismiss()
                            // runCatching swallows a failure to start the settings activity, for
                            // example when nothing handles the intent. The dialog then simply
                            // stays closed.
                            runCatching {
                                installSettingsLauncher.launch(unknownSourcesIntent(activity))
                            }
                        }
                    },
                    onDismiss = { updateViewModel.dismiss() },
                )
            }
        }
    }
}

// Per-app "Install unknown apps" settings page.
private fun unknownSourcesIntent(activity: ComponentActivity): Intent =
    Intent(
        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
        Uri.parse("package:" + activity.packageName),
    )
