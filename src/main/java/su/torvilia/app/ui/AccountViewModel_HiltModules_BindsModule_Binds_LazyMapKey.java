/*
 * Names AccountViewModel as the string key of its lazy view-model binding.
 */
package su.torvilia.app.ui;

public final class AccountViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "su.torvilia.app.ui.AccountViewModel";

  static AccountViewModel keepFieldType;
}
