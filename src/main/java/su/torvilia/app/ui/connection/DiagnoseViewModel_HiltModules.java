/*
 * Registers DiagnoseViewModel in two Dagger maps under its class name. BindsModule binds the key
 * to the instance as a ViewModel.
 */
package su.torvilia.app.ui.connection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DiagnoseViewModel_HiltModules {
  private DiagnoseViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DiagnoseViewModel.class)
    public abstract ViewModel binds(DiagnoseViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The true value only marks DiagnoseViewModel as present under this key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(DiagnoseViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
