package su.torvilia.app.domain.model

/** Событие прогресса диагностики — шаг стал RUNNING/OK/FAIL/SKIP. */
data class DiagnoseStepEvent(
    val id: String,
    val status: DiagnoseStatus,
    val detail: String = "",
)
