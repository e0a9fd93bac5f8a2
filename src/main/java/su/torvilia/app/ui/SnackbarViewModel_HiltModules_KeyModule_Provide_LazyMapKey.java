/*
 * Names SnackbarViewModel as the string key of its boolean key-map entry.
 */
package su.torvilia.app.ui;

public final class SnackbarViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "su.torvilia.app.ui.SnackbarViewModel";

  static SnackbarViewModel keepFieldType;
}
