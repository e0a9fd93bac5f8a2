package su.torvilia.app.domain.model

/** Состояние одного шага в UI. */
data class DiagnoseStepState(
    val id: String,
    val status: DiagnoseStatus = DiagnoseStatus.PENDING,
    val detail: String = "",
)
