package su.torvilia.app.data.posts

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.sync.withLock

/**
 * Завершение фонового fetch постов: под мьютексом снимает задачу из inflight,
 * если там всё ещё она же, убирает ключ из pending, только если тикет совпадает
 * с текущим epoch, и публикует состояние.
 */
internal suspend fun PostsCoordinator.finishFetchTask(key: String, deferredRef: Ref.ObjectRef<Deferred<Boolean>>, ticket: Int) {
	mutex.withLock {
		val current = inflight[key]
		val deferred = deferredRef.element
			?: throw UninitializedPropertyAccessException("lateinit property deferred has not been initialized")
		// Compare by identity so a newer task stored under the same key is left in place.
		if (current === deferred) inflight.remove(key)
		// A ticket from an earlier epoch leaves pending untouched.
		if (ticket == epoch) pending.remove(key)
		publishLocked()
	}
}
