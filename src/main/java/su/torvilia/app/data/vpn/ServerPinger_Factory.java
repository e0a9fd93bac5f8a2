/*
 * Dagger factory that builds a ServerPinger from a Context, a VpnController and an OkHttpClient.
 * Because VpnController is one of its inputs, a ServerPinger can be produced only once the object
 * graph can supply a controller.
 */
package su.torvilia.app.data.vpn;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class ServerPinger_Factory implements Factory<ServerPinger> {
  private final Provider<Context> contextProvider;

  private final Provider<VpnController> controllerProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  private ServerPinger_Factory(Provider<Context> contextProvider,
      Provider<VpnController> controllerProvider, Provider<OkHttpClient> httpClientProvider) {
    this.contextProvider = contextProvider;
    this.controllerProvider = controllerProvider;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public ServerPinger get() {
    // Providers are read in order: context, then controller, then HTTP client. A failing provider
    // aborts construction before the ServerPinger constructor runs, and each successful call
    // returns a new object.
    return newInstance(contextProvider.get(), controllerProvider.get(), httpClientProvider.get());
  }

  public static ServerPinger_Factory create(Provider<Context> contextProvider,
      Provider<VpnController> controllerProvider, Provider<OkHttpClient> httpClientProvider) {
    return new ServerPinger_Factory(contextProvider, controllerProvider, httpClientProvider);
  }

  /**
   * Static shortcut for callers that already hold all three values.
   */
  public static ServerPinger newInstance(Context context, VpnController controller,
      OkHttpClient httpClient) {
    return new ServerPinger(context, controller, httpClient);
  }
}
