package su.torvilia.app.data.api

import java.util.concurrent.CancellationException
import su.torvilia.app.i18n.LocaleService

/** Обёртка над [runCatching] с корректной обработкой structured concurrency. */
suspend fun <T> apiRunCatching(block: suspend () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: CancellationException) {
        // Cancellation is rethrown so a cancelled coroutine stops instead of coming back as a
        // failed Result.
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }

/** Короткое сообщение после успешной операции; пустое заменяется на «common.done». */
fun LocaleService.messageOrDone(message: String): String = message.trim().ifEmpty { t("common.done") }
