/*
 * Creates PhoneTabActionViewModel, which takes no constructor arguments. The factory therefore
 * holds no state, and create returns one shared instance.
 */
package su.torvilia.app.ui.navigation;

import dagger.internal.Factory;

public final class PhoneTabActionViewModel_Factory implements Factory<PhoneTabActionViewModel> {
  @Override
  public PhoneTabActionViewModel get() {
    // A new view model is built on every call, even though the factory itself is shared.
    return newInstance();
  }

  public static PhoneTabActionViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PhoneTabActionViewModel newInstance() {
    return new PhoneTabActionViewModel();
  }

  private static final class InstanceHolder {
    static final PhoneTabActionViewModel_Factory INSTANCE = new PhoneTabActionViewModel_Factory();
  }
}
