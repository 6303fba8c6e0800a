package app.messaging

import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.channels.Channel

internal class n0 {
    private val requests = ConcurrentLinkedQueue<v1>()
    private val requestQueued = Channel<Unit>(Channel.CONFLATED)
    private val events = ConcurrentLinkedQueue<q1>()
    private val pendingEvents = ConcurrentLinkedQueue<q1>()

    private var sessionId: z4? = null

    fun a(event: q1) = events.add(event)

    fun b(event: q1) = pendingEvents.add(event)

    fun a(sessionId: z4) {
        this.sessionId = sessionId
        generateSequence(pendingEvents::poll).forEach(events::add)
    }

    fun b() = sessionId != null

    fun a(publisher: c2, request: v1) {
        requests.add(request)
        requestQueued.trySend(Unit)
    }

    suspend fun a(): v1 {
        while (true) {
            d()?.let { return it }
            requestQueued.receive()
        }
    }

    fun d(): v1? = requests.poll()?.also { generateSequence(events::poll).forEach(it.events::add) }
}
