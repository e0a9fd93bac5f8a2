/*
 * Passes the posts feed state and read marks between the UI and PostsCoordinator, with no logic of
 * its own.
 */
package su.torvilia.app.ui.connection

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import su.torvilia.app.data.posts.PostsCoordinator
import su.torvilia.app.domain.model.PostsUiState

/**
 * Лента постов. Состояние и отметки прочтения ведёт [PostsCoordinator];
 * VM — только проброс.
 */
@HiltViewModel
class PostsViewModel @Inject constructor(
    private val posts: PostsCoordinator,
) : ViewModel() {
    /**
     * Read once at construction, so the UI collects the coordinator's flow itself.
     */
    val state: StateFlow<PostsUiState> = posts.state

    fun markRead(postId: String) {
        posts.markRead(postId)
    }
}
