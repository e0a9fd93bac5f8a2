/*
 * Registers SnackbarViewModel under its class in two maps. BindsModule adds the view model as a
 * ViewModel value, and KeyModule adds true under the same key, so the key's presence shows the
 * class is bound.
 */
package su.torvilia.app.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SnackbarViewModel_HiltModules {
  private SnackbarViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SnackbarViewModel.class)
    public abstract ViewModel binds(SnackbarViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SnackbarViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
