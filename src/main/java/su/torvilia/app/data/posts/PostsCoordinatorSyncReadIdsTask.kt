package su.torvilia.app.data.posts

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.sync.withLock

/**
 * Завершение фоновой синхронизации readIds: под мьютексом снимает задачу
 * из inflightReads, если там всё ещё она же.
 */
internal suspend fun PostsCoordinator.finishSyncReadIdsTask(key: String, deferredRef: Ref.ObjectRef<Deferred<Unit>>) {
	mutex.withLock {
		val current = inflightReads[key]
		val deferred = deferredRef.element
			?: throw UninitializedPropertyAccessException("lateinit property deferred has not been initialized")
		// Identity check keeps a newer sync task registered under this key from being dropped.
		if (current === deferred) inflightReads.remove(key)
	}
}
