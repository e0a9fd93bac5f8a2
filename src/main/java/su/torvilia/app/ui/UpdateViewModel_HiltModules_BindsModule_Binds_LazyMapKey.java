/*
 * Names UpdateViewModel as the string key of its lazy binding.
 */
package su.torvilia.app.ui;

public final class UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "su.torvilia.app.ui.UpdateViewModel";

  static UpdateViewModel keepFieldType;
}
