/*
 * Declares two Dagger modules keyed by the PhoneTabActionViewModel class. BindsModule adds the
 * injected view model to a map of ViewModel, and KeyModule adds a Boolean under the same class key
 * to its own map.
 */
package su.torvilia.app.ui.navigation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PhoneTabActionViewModel_HiltModules {
  /**
   * The private constructor blocks instantiation, because only the nested modules are used.
   */
  private PhoneTabActionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PhoneTabActionViewModel.class)
    public abstract ViewModel binds(PhoneTabActionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PhoneTabActionViewModel.class)
    public static boolean provide() {
      // The entry is always true, so only the presence of the key carries meaning.
      return true;
    }
  }
}
