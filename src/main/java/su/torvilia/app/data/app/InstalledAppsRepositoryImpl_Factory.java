/*
 * Creates InstalledAppsRepositoryImpl from an Android Context provider: create wraps the provider,
 * and get reads the Context at call time and passes it to newInstance.
 */
package su.torvilia.app.data.app;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InstalledAppsRepositoryImpl_Factory implements Factory<InstalledAppsRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private InstalledAppsRepositoryImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public InstalledAppsRepositoryImpl get() {
    // The Context is fetched on every call rather than when the factory is created, so the
    // provider decides which Context instance each repository receives.
    return newInstance(contextProvider.get());
  }

  public static InstalledAppsRepositoryImpl_Factory create(Provider<Context> contextProvider) {
    return new InstalledAppsRepositoryImpl_Factory(contextProvider);
  }

  public static InstalledAppsRepositoryImpl newInstance(Context context) {
    return new InstalledAppsRepositoryImpl(context);
  }
}
