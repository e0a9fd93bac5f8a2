/*
 * Creates ProviderLogoLoader from a ProbeService and an OkHttpClient. create wraps the two
 * providers. Each get call resolves both and hands them to newInstance, which runs the
 * constructor.
 */
package su.torvilia.app.ui.components;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

import su.torvilia.app.data.api.ProbeService;

public final class ProviderLogoLoader_Factory implements Factory<ProviderLogoLoader> {
  private final Provider<ProbeService> probeServiceProvider;

  /**
   * Resolved again on every get call, so whether loaders share one client depends on how
   * OkHttpClient is bound.
   */
  private final Provider<OkHttpClient> clientProvider;

  private ProviderLogoLoader_Factory(Provider<ProbeService> probeServiceProvider,
      Provider<OkHttpClient> clientProvider) {
    this.probeServiceProvider = probeServiceProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public ProviderLogoLoader get() {
    return newInstance(probeServiceProvider.get(), clientProvider.get());
  }

  public static ProviderLogoLoader_Factory create(Provider<ProbeService> probeServiceProvider,
      Provider<OkHttpClient> clientProvider) {
    return new ProviderLogoLoader_Factory(probeServiceProvider, clientProvider);
  }

  /**
   * The argument order matches the constructor: the service first, then the HTTP client.
   */
  public static ProviderLogoLoader newInstance(ProbeService probeService, OkHttpClient client) {
    return new ProviderLogoLoader(probeService, client);
  }
}
