/*
 * Creates PostsCoordinator objects through Dagger's Factory interface, matching four providers to
 * the coordinator's constructor. create captures the providers without calling them. get()
 * resolves all four on each call and forwards them through newInstance, which other code can also
 * call directly with objects it has already built.
 */
package su.torvilia.app.data.posts;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import su.torvilia.app.data.api.PostsApiClient;
import su.torvilia.app.data.connection.ConnectionStore;
import su.torvilia.app.data.session.SessionManager;

public final class PostsCoordinator_Factory implements Factory<PostsCoordinator> {
  private final Provider<PostsApiClient> apiProvider;

  private final Provider<ConnectionStore> storeProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  /**
   * The scope is passed on exactly as the provider returns it; this factory does not create,
   * cancel or hold it beyond the provider reference.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private PostsCoordinator_Factory(Provider<PostsApiClient> apiProvider,
      Provider<ConnectionStore> storeProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.apiProvider = apiProvider;
    this.storeProvider = storeProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public PostsCoordinator get() {
    // Builds a new PostsCoordinator on every call, with the arguments resolved in parameter order.
    return newInstance(apiProvider.get(), storeProvider.get(), sessionManagerProvider.get(), scopeProvider.get());
  }

  public static PostsCoordinator_Factory create(Provider<PostsApiClient> apiProvider,
      Provider<ConnectionStore> storeProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new PostsCoordinator_Factory(apiProvider, storeProvider, sessionManagerProvider, scopeProvider);
  }

  public static PostsCoordinator newInstance(PostsApiClient api, ConnectionStore store,
      SessionManager sessionManager, CoroutineScope scope) {
    return new PostsCoordinator(api, store, sessionManager, scope);
  }
}
