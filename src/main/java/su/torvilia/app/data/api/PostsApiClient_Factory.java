/*
 * Supplies PostsApiClient to Dagger by taking an HttpApiClient, a ProbeService, a Json instance
 * and an AppLogger from providers and passing them to the constructor in that order. create stores
 * the four providers, and get resolves them and delegates to newInstance, which callers can also
 * use with objects they already hold.
 */
package su.torvilia.app.data.api;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import su.torvilia.app.core.AppLogger;

public final class PostsApiClient_Factory implements Factory<PostsApiClient> {
  private final Provider<HttpApiClient> clientProvider;

  private final Provider<ProbeService> probeProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<AppLogger> loggerProvider;

  private PostsApiClient_Factory(Provider<HttpApiClient> clientProvider,
      Provider<ProbeService> probeProvider, Provider<Json> jsonProvider,
      Provider<AppLogger> loggerProvider) {
    this.clientProvider = clientProvider;
    this.probeProvider = probeProvider;
    this.jsonProvider = jsonProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public PostsApiClient get() {
    // Providers are read left to right on every call, so a fresh PostsApiClient is built each time
    // and nothing is cached here.
    return newInstance(clientProvider.get(), probeProvider.get(), jsonProvider.get(), loggerProvider.get());
  }

  public static PostsApiClient_Factory create(Provider<HttpApiClient> clientProvider,
      Provider<ProbeService> probeProvider, Provider<Json> jsonProvider,
      Provider<AppLogger> loggerProvider) {
    return new PostsApiClient_Factory(clientProvider, probeProvider, jsonProvider, loggerProvider);
  }

  public static PostsApiClient newInstance(HttpApiClient client, ProbeService probe, Json json,
      AppLogger logger) {
    return new PostsApiClient(client, probe, json, logger);
  }
}
