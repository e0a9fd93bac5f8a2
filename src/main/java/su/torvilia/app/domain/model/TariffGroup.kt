package su.torvilia.app.domain.model

/** Заголовок (с описанием) и варианты тарифа под ним. */
data class TariffGroup(
    val header: String,
    val description: String,
    val tariffId: String,
    val options: List<TariffOption>,
)
