/*
 * Keeps LogsViewModel's fully qualified name as a string map key, and the typed field keeps that
 * class referenced.
 */
package su.torvilia.app.ui.logs;

public final class LogsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LogsViewModel keepFieldType;

  public static String lazyClassKeyName = "su.torvilia.app.ui.logs.LogsViewModel";
}
