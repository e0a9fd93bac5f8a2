/*
 * Places SyncViewModel under its class key in two maps. BindsModule adds the view model as a
 * ViewModel value, and KeyModule adds true under that key, signalling that a binding for the class
 * exists.
 */
package su.torvilia.app.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SyncViewModel_HiltModules {
  private SyncViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SyncViewModel.class)
    public abstract ViewModel binds(SyncViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SyncViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
