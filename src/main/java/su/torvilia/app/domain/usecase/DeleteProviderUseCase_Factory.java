/*
 * Dagger factory that builds a DeleteProviderUseCase from a ProviderRepository. Construction
 * happens only in newInstance, which both get() and component code holding a resolved repository
 * can call.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.ProviderRepository;

public final class DeleteProviderUseCase_Factory implements Factory<DeleteProviderUseCase> {
  private final Provider<ProviderRepository> repositoryProvider;

  private DeleteProviderUseCase_Factory(Provider<ProviderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DeleteProviderUseCase get() {
    // Reads the provider once per call and returns a fresh use case.
    return newInstance(repositoryProvider.get());
  }

  public static DeleteProviderUseCase_Factory create(
      Provider<ProviderRepository> repositoryProvider) {
    return new DeleteProviderUseCase_Factory(repositoryProvider);
  }

  public static DeleteProviderUseCase newInstance(ProviderRepository repository) {
    return new DeleteProviderUseCase(repository);
  }
}
