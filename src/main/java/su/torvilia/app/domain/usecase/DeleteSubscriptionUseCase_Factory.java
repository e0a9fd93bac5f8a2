/*
 * Dagger factory that builds a DeleteSubscriptionUseCase from a ProviderRepository held behind a
 * provider, deferring repository resolution until get() is called.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.ProviderRepository;

public final class DeleteSubscriptionUseCase_Factory implements Factory<DeleteSubscriptionUseCase> {
  private final Provider<ProviderRepository> repositoryProvider;

  private DeleteSubscriptionUseCase_Factory(Provider<ProviderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DeleteSubscriptionUseCase get() {
    // No caching happens here, so repeated calls return distinct use case objects even when the
    // repository provider returns the same repository.
    return newInstance(repositoryProvider.get());
  }

  public static DeleteSubscriptionUseCase_Factory create(
      Provider<ProviderRepository> repositoryProvider) {
    return new DeleteSubscriptionUseCase_Factory(repositoryProvider);
  }

  public static DeleteSubscriptionUseCase newInstance(ProviderRepository repository) {
    return new DeleteSubscriptionUseCase(repository);
  }
}
