package su.torvilia.app.domain.model

/**
 * Sealed, so a when over update states must cover every variant.
 */
sealed interface AppUpdateState {
    data object Idle : AppUpdateState
    /** Процент скачивания. */
    data class Downloading(val percent: Int) : AppUpdateState
    data object Ready : AppUpdateState       // APK скачан, можно ставить
    data object Installing : AppUpdateState  // инсталлятор открыт
    data class Failed(val message: String) : AppUpdateState
}
