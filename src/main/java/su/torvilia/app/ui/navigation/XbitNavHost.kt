/*
 * Builds the app's navigation graph: an email sign-in screen, a code screen that takes the email
 * as a path argument, and three main tab routes. Each tab route wraps its screen in MainShell. Tab
 * taps go through navigateToTab, which switches destinations. Repeated taps also send an action
 * through a view model shared by all tabs.
 */
package su.torvilia.app.ui.navigation

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import su.torvilia.app.ui.auth.AuthCodeScreen
import su.torvilia.app.ui.auth.AuthEmailScreen

@Composable
fun XbitNavHost(
    navController: NavHostController,
    startDestination: String,
    modifier: Modifier = Modifier,
) {
    // The Compose context must be a ComponentActivity or this cast throws. Scoping the view model
    // to the activity gives every tab destination the same instance, not one per back-stack entry.
    val activity = LocalContext.current as ComponentActivity
    val tabActionViewModel: PhoneTabActionViewModel = hiltViewModel(activity)
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier,
    ) {
        composable("auth/email") {
            AuthEmailScreen(
                onCodeSent = { email -> navController.navigate(Routes.authCode(email)) },
                onSkip = {
                    navController.navigate("connection") {
                        // Clear the whole back stack
                        popUpTo(0) { inclusive = true }
                        launchSingleTop = true
                    }
                },
            )
        }
        composable(
            "auth/code/{email}",
            arguments = listOf(navArgument("email") { type = NavType.StringType }),
        ) { entry ->
            val email = entry.arguments?.getString("email").orEmpty()
            AuthCodeScreen(
                email = email,
                onBack = { navController.popBackStack() },
            )
        }
        mainTab(navController, tabActionViewModel, "connection", content = MainTabScreens.connectionScreen)
        mainTab(navController, tabActionViewModel, "settings", content = MainTabScreens.settingsScreen)
        mainTab(navController, tabActionViewModel, "logs", content = MainTabScreens.logsScreen)
    }
}

private fun NavGraphBuilder.mainTab(
    navController: NavHostController,
    tabActionViewModel: PhoneTabActionViewModel,
    route: String,
    content: @Composable () -> Unit,
) {
    composable(route) {
        // alreadySelected is read before navigating, because navigating changes
        // currentDestination. A single tap on the shown tab emits popToRoot = true, and a tap on
        // another tab only navigates. A double tap always emits popToRoot = false.
        MainShell(
            currentRoute = route,
            onTabSelected = { tab ->
                val alreadySelected = navController.currentDestination?.route == tab.route
                navigateToTab(navController, tab)
                if (alreadySelected) tabActionViewModel.emit(tab, popToRoot = true)
            },
            onTabDoubleTapped = { tab ->
                navigateToTab(navController, tab)
                tabActionViewModel.emit(tab, popToRoot = false)
            },
            content = content,
        )
    }
}

private fun navigateToTab(navController: NavHostController, tab: MainTab) {
    // Tapping the tab already shown leaves the back stack unchanged.
    if (navController.currentDestination?.route == tab.route) return
    navController.navigate(tab.route) {
        // Popping to "connection" keeps it as the root. Going from connection to settings to logs
        // leaves the stack as connection then logs. Each popped tab's state is saved here and
        // restored on return.
        popUpTo("connection") { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}
