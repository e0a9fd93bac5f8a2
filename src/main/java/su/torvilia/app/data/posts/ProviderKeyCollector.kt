package su.torvilia.app.data.posts

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock

/** Непустой ключ от провайдера перезагружает посты, пустой только публикует текущее состояние. */
internal class ProviderKeyCollector(
	private val coordinator: PostsCoordinator,
) : FlowCollector<String> {

	override suspend fun emit(value: String) {
		if (value.length > 0) {
			coordinator.reload(value)
		} else {
			// publishLocked is only ever called while holding the coordinator mutex.
			coordinator.mutex.withLock {
				coordinator.publishLocked()
			}
		}
	}
}
