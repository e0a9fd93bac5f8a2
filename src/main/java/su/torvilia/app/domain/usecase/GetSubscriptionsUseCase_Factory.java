/*
 * Produces GetSubscriptionsUseCase objects for Dagger, and get() asks the stored
 * ProviderRepository provider for a repository and hands it to newInstance to construct the use
 * case.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.ProviderRepository;

/**
 * Класс, предоставляющий Dagger фабрику для создания экземпляра {@link GetSubscriptionsUseCase} с внедрением необходимых зависимостей.
 */
public final class GetSubscriptionsUseCase_Factory implements Factory<GetSubscriptionsUseCase> {
  /**
   * Not checked for null; a null provider passed to create fails only later, with a
   * NullPointerException, when get() runs.
   */
  private final Provider<ProviderRepository> repositoryProvider;

  private GetSubscriptionsUseCase_Factory(Provider<ProviderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetSubscriptionsUseCase get() {
    return newInstance(repositoryProvider.get());
  }

  public static GetSubscriptionsUseCase_Factory create(
      Provider<ProviderRepository> repositoryProvider) {
    return new GetSubscriptionsUseCase_Factory(repositoryProvider);
  }

  /**
   * Returns a fresh object on every call, whether it is reached through get() or called directly.
   */
  public static GetSubscriptionsUseCase newInstance(ProviderRepository repository) {
    return new GetSubscriptionsUseCase(repository);
  }
}
