package su.torvilia.app.ui.connection

/** Внутренние под-вьюхи внутри таба «Подключение». */
enum class ConnectionSubView { LIST, PROVIDER, DEVICES, POSTS }
