package app.messaging

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.runInterruptible

internal class n0 {
    private val requests = LinkedBlockingQueue<v1>()
    private val events = ConcurrentLinkedQueue<q1>()
    private val pendingEvents = ConcurrentLinkedQueue<q1>()

    private var sessionId: z4? = null

    fun addEvent(event: q1) = events.add(event)

    fun addPendingEvent(event: q1) = pendingEvents.add(event)

    fun flushPendingEvents(sessionId: z4) {
        this.sessionId = sessionId
        generateSequence(pendingEvents::poll).forEach(events::add)
    }

    fun hasSession() = sessionId != null

    fun addRequest(publisher: c2, request: v1) = requests.add(request)

    suspend fun takeRequest() = runInterruptible { requests.take() }.also(::addEvents)

    fun pollRequest() = requests.poll()?.also(::addEvents)

    private fun addEvents(request: v1) = generateSequence(events::poll).forEach(request.events::add)
}
