/*
 * Names LocaleViewModel as the string key of its key-map entry.
 */
package su.torvilia.app.ui;

public final class LocaleViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "su.torvilia.app.ui.LocaleViewModel";

  static LocaleViewModel keepFieldType;
}
