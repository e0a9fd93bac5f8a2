/*
 * Produces NodeLoadCoordinator objects for Dagger by matching providers of a coroutine scope,
 * ConnectionStore, SessionManager and GetNodesUseCase to the coordinator's constructor. create
 * stores the providers, and they are first read in get(). get() fetches all four in order and
 * hands them to newInstance.
 */
package su.torvilia.app.data.provider;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import su.torvilia.app.data.connection.ConnectionStore;
import su.torvilia.app.data.session.SessionManager;
import su.torvilia.app.domain.usecase.GetNodesUseCase;

public final class NodeLoadCoordinator_Factory implements Factory<NodeLoadCoordinator> {
  /**
   * The scope comes first in this class's parameter order, unlike PostsCoordinator_Factory, where
   * it comes last; get() and newInstance both follow this order.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<ConnectionStore> storeProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<GetNodesUseCase> getNodesUseCaseProvider;

  private NodeLoadCoordinator_Factory(Provider<CoroutineScope> scopeProvider,
      Provider<ConnectionStore> storeProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<GetNodesUseCase> getNodesUseCaseProvider) {
    this.scopeProvider = scopeProvider;
    this.storeProvider = storeProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.getNodesUseCaseProvider = getNodesUseCaseProvider;
  }

  @Override
  public NodeLoadCoordinator get() {
    // Each call constructs a new coordinator; if the scope provider or any other provider throws,
    // the providers after it are not called.
    return newInstance(scopeProvider.get(), storeProvider.get(), sessionManagerProvider.get(), getNodesUseCaseProvider.get());
  }

  public static NodeLoadCoordinator_Factory create(Provider<CoroutineScope> scopeProvider,
      Provider<ConnectionStore> storeProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<GetNodesUseCase> getNodesUseCaseProvider) {
    return new NodeLoadCoordinator_Factory(scopeProvider, storeProvider, sessionManagerProvider, getNodesUseCaseProvider);
  }

  public static NodeLoadCoordinator newInstance(CoroutineScope scope, ConnectionStore store,
      SessionManager sessionManager, GetNodesUseCase getNodesUseCase) {
    return new NodeLoadCoordinator(scope, store, sessionManager, getNodesUseCase);
  }
}
