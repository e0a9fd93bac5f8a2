/*
 * Registers ProviderViewModel in two Dagger map multibindings under the same lazy class key.
 * BindsModule maps the key to the view model as a ViewModel, and KeyModule maps the same key to
 * true. The private constructors prevent instantiation.
 */
package su.torvilia.app.ui.provider;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProviderViewModel_HiltModules {
  private ProviderViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProviderViewModel.class)
    public abstract ViewModel binds(ProviderViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProviderViewModel.class)
    public static boolean provide() {
      // The key's presence is what matters here; the value is the constant true.
      return true;
    }
  }
}
