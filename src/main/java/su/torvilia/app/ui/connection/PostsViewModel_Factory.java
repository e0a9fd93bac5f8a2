/*
 * Creates PostsViewModel from a PostsCoordinator. Each get call resolves the coordinator and
 * builds a new view model through newInstance.
 */
package su.torvilia.app.ui.connection;

import dagger.internal.Factory;
import dagger.internal.Provider;

import su.torvilia.app.data.posts.PostsCoordinator;

public final class PostsViewModel_Factory implements Factory<PostsViewModel> {
  private final Provider<PostsCoordinator> postsProvider;

  private PostsViewModel_Factory(Provider<PostsCoordinator> postsProvider) {
    this.postsProvider = postsProvider;
  }

  @Override
  public PostsViewModel get() {
    return newInstance(postsProvider.get());
  }

  public static PostsViewModel_Factory create(Provider<PostsCoordinator> postsProvider) {
    // The only entry point for building this factory, because its constructor is private.
    return new PostsViewModel_Factory(postsProvider);
  }

  public static PostsViewModel newInstance(PostsCoordinator posts) {
    return new PostsViewModel(posts);
  }
}
