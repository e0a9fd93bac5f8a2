/*
 * Holds SettingsViewModel's fully qualified name as the string key for the KeyModule map entry.
 */
package su.torvilia.app.ui.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "su.torvilia.app.ui.settings.SettingsViewModel";
}
