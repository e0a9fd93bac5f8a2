/*
 * Names SyncViewModel as the string key of its key-map entry.
 */
package su.torvilia.app.ui;

public final class SyncViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "su.torvilia.app.ui.SyncViewModel";

  static SyncViewModel keepFieldType;
}
