/*
 * Holds requests and events in thread-safe queues and pairs them only when a request is taken out:
 * that request collects every event queued so far. Events added before a session wait in a
 * separate queue until a session id flushes them across.
 */
package app.messaging

import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.channels.Channel

internal class DispatchManager {
    private val requests = ConcurrentLinkedQueue<Request>()
    private val requestQueued = Channel<Unit>(Channel.CONFLATED)
    private val events = ConcurrentLinkedQueue<Event>()
    private val pendingEvents = ConcurrentLinkedQueue<Event>()

    private var sessionId: SessionId? = null

    fun addEvent(event: Event) = events.add(event)

    fun addPendingEvent(event: Event) = pendingEvents.add(event)

    fun flushPendingEvents(sessionId: SessionId) {
        this.sessionId = sessionId
        generateSequence(pendingEvents::poll).forEach(events::add)
    }

    fun hasSession() = sessionId != null

    fun addRequest(publisher: EventMessenger, request: Request) = requests.add(request).also { requestQueued.trySend(Unit) }

    suspend fun takeRequest(): Request {
        while (true) {
            pollRequest()?.let { return it }
            // The conflated channel keeps at most one wake-up, so after each receive the loop
            // polls again instead of assuming one signal per request.
            requestQueued.receive()
        }
    }

    fun pollRequest() = requests.poll()?.also { generateSequence(events::poll).forEach(it.events::add) }
}
