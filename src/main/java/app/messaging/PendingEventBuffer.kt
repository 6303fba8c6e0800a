/*
 * Hands a request to the messenger's Request subscribers, on the caller's thread when
 * immediateDispatch is true, otherwise later on the background scope.
 */
package app.messaging

import com.braze.coroutine.BrazeCoroutineScope
import kotlinx.coroutines.launch

internal class PendingEventBuffer(private val eventMessenger: EventMessenger, private val immediateDispatch: Boolean) {
    fun submit(request: Request) {
        if (immediateDispatch) publish(request) else BrazeCoroutineScope.launch { publish(request) }
    }

    fun publish(request: Request) = eventMessenger.publish(request, Request::class.java)
}
