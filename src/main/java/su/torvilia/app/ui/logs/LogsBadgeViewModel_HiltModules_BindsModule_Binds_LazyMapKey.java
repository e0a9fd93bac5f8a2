/*
 * Keeps LogsBadgeViewModel's fully qualified name as a string map key, and the typed field keeps
 * that class referenced.
 */
package su.torvilia.app.ui.logs;

public final class LogsBadgeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LogsBadgeViewModel keepFieldType;

  public static String lazyClassKeyName = "su.torvilia.app.ui.logs.LogsBadgeViewModel";
}
