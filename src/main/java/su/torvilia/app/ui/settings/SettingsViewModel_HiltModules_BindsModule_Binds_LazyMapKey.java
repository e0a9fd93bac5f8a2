/*
 * Holds SettingsViewModel's fully qualified name as the string key for the lazy class-key map
 * entry.
 */
package su.torvilia.app.ui.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "su.torvilia.app.ui.settings.SettingsViewModel";
}
