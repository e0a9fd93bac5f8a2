package su.torvilia.app.data.api

import java.io.IOException

/** Ошибка API. */
class ApiException(message: String) : IOException(message)
