/*
 * Puts LocaleViewModel into two maps keyed by its class. BindsModule supplies the view model as a
 * ViewModel value, and KeyModule supplies true under the same key, marking that the class has a
 * binding.
 */
package su.torvilia.app.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LocaleViewModel_HiltModules {
  private LocaleViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LocaleViewModel.class)
    public abstract ViewModel binds(LocaleViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LocaleViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
