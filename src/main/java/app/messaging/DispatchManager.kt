package app.messaging

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.runInterruptible

internal class DispatchManager {
    private val requests = LinkedBlockingQueue<Request>()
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

    fun addRequest(publisher: EventMessenger, request: Request) = requests.add(request)

    suspend fun takeRequest() = runInterruptible { requests.take() }.also(::addEvents)

    fun pollRequest() = requests.poll()?.also(::addEvents)

    private fun addEvents(request: Request) = generateSequence(events::poll).forEach(request.events::add)
}
