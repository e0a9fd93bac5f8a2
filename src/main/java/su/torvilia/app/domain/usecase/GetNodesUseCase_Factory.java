/*
 * Supplies GetNodesUseCase instances to Dagger by pairing a stored ProviderRepository provider
 * with a static constructor helper, and get() resolves the provider and delegates to newInstance.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.ProviderRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link GetNodesUseCase} с внедрением необходимых зависимостей.
 */
public final class GetNodesUseCase_Factory implements Factory<GetNodesUseCase> {
  private final Provider<ProviderRepository> repositoryProvider;

  private GetNodesUseCase_Factory(Provider<ProviderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetNodesUseCase get() {
    // Each call builds a new GetNodesUseCase object, since newInstance always calls the
    // constructor.
    return newInstance(repositoryProvider.get());
  }

  public static GetNodesUseCase_Factory create(Provider<ProviderRepository> repositoryProvider) {
    return new GetNodesUseCase_Factory(repositoryProvider);
  }

  /**
   * Static, so code that already holds a ProviderRepository can build the use case without a
   * factory or provider.
   */
  public static GetNodesUseCase newInstance(ProviderRepository repository) {
    return new GetNodesUseCase(repository);
  }
}
