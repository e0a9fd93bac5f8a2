/*
 * Dagger factory for SnackbarNotifier, which has no dependencies, so each get() returns a new
 * notifier.
 */
package su.torvilia.app.core;

import dagger.internal.Factory;

public final class SnackbarNotifier_Factory implements Factory<SnackbarNotifier> {
  @Override
  public SnackbarNotifier get() {
    return newInstance();
  }

  public static SnackbarNotifier_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SnackbarNotifier newInstance() {
    return new SnackbarNotifier();
  }

  /**
   * Class initialization runs once, so every create() returns this same stateless factory.
   */
  private static final class InstanceHolder {
    static final SnackbarNotifier_Factory INSTANCE = new SnackbarNotifier_Factory();
  }
}
