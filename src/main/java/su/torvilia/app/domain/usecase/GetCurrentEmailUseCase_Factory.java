/*
 * Dagger factory that builds a GetCurrentEmailUseCase from an AuthRepository, the only use case
 * factory in this package that takes that repository type.
 */
package su.torvilia.app.domain.usecase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.domain.repository.AuthRepository;

public final class GetCurrentEmailUseCase_Factory implements Factory<GetCurrentEmailUseCase> {
  private final Provider<AuthRepository> repositoryProvider;

  private GetCurrentEmailUseCase_Factory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetCurrentEmailUseCase get() {
    // Resolves the AuthRepository at call time and wraps it in a new use case, with nothing kept
    // between calls.
    return newInstance(repositoryProvider.get());
  }

  public static GetCurrentEmailUseCase_Factory create(
      Provider<AuthRepository> repositoryProvider) {
    return new GetCurrentEmailUseCase_Factory(repositoryProvider);
  }

  public static GetCurrentEmailUseCase newInstance(AuthRepository repository) {
    return new GetCurrentEmailUseCase(repository);
  }
}
