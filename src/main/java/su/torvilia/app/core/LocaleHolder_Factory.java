/*
 * Dagger factory for LocaleHolder, which takes no dependencies, so each get() constructs a new
 * one.
 */
package su.torvilia.app.core;

import dagger.internal.Factory;

public final class LocaleHolder_Factory implements Factory<LocaleHolder> {
  @Override
  public LocaleHolder get() {
    return newInstance();
  }

  public static LocaleHolder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LocaleHolder newInstance() {
    return new LocaleHolder();
  }

  /**
   * Initialized on the first create(), after which one factory is shared.
   */
  private static final class InstanceHolder {
    static final LocaleHolder_Factory INSTANCE = new LocaleHolder_Factory();
  }
}
