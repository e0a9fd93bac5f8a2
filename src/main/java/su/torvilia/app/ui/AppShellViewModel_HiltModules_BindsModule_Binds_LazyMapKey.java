/*
 * Names AppShellViewModel as the string key of its lazy view-model map binding.
 */
package su.torvilia.app.ui;

public final class AppShellViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "su.torvilia.app.ui.AppShellViewModel";

  static AppShellViewModel keepFieldType;
}
