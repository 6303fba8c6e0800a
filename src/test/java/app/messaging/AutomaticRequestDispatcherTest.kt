/*
 * Drives the dispatcher against a local back end, sending commands as InternalEvents through a
 * shared messenger and inspecting the shared DispatchManager directly. Bodies are polled with a
 * timeout, so a null result means nothing was posted in that window.
 */
package app.messaging

import app.messaging.InternalEvent.Type.*
import backend.BackEnd
import com.braze.configuration.BrazeConfigurationProvider
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.test.*

class AutomaticRequestDispatcherTest {
    private val backEnd = BackEnd()
    private val messenger = EventMessenger()
    private val dispatchManager = DispatchManager()
    // Built with immediateDispatch false; dispatcher(true) makes a second one over the same
    // messenger, manager and back end.
    private val dispatcher = dispatcher(false)

    private fun dispatcher(immediateDispatch: Boolean) =
        AutomaticRequestDispatcher(BrazeConfigurationProvider(backEnd.url), messenger, RequestExecutor(), dispatchManager, immediateDispatch)

    private fun publish(type: InternalEvent.Type, event: Event? = null, sessionId: SessionId? = null) =
        messenger.publish(InternalEvent(type, event, sessionId, BaseRequest(backEnd.url)), InternalEvent::class.java)

    private fun received(seconds: Long = 5) = backEnd.bodies.poll(seconds, SECONDS)

    @AfterTest
    fun close() = backEnd.close()

    @Test
    fun loopSendsRequestsUntilReset() {
        dispatcher.startAutomaticRequests()
        // Starting twice is expected to be harmless: with nothing queued, no body should arrive
        // within one second.
        dispatcher.startAutomaticRequests()
        assertNull(received(1))
        publish(ADD_BRAZE_EVENT, Event("purchase"))
        publish(ADD_REQUEST)
        assertEquals("purchase", received())
        // An empty body is expected next, since the purchase event was drained into the earlier
        // request.
        dispatcher.forwardRequest(messenger, BaseRequest(""))
        publish(ADD_REQUEST)
        assertEquals("", received())
        dispatcher.addEvent(Event("logout"))
        dispatcher.resetForUserChange(messenger)
        assertEquals("logout", received())
        publish(ADD_REQUEST)
        // Requests made after the reset are expected to stay unsent, with exactly one left in the
        // manager's queue.
        dispatcher.forwardRequest(messenger, BaseRequest(backEnd.url))
        assertNull(received(1))
        assertEquals(1, generateSequence(dispatchManager::pollRequest).count())
    }

    @Test
    fun pendingEventsWaitForASession() {
        publish(ADD_PENDING_BRAZE_EVENT, Event("pending"))
        publish(ADD_REQUEST)
        assertEquals(0, dispatchManager.pollRequest()!!.events.size)
        // Flushing with a session id should move the pending event into the normal queue, so the
        // next request carries it.
        publish(FLUSH_PENDING_BRAZE_EVENTS, sessionId = SessionId(""))
        publish(ADD_REQUEST)
        dispatcher.resetForUserChange(messenger)
        assertEquals("pending", received())
        assertNull(dispatchManager.pollRequest())
    }

    @Test
    fun inAppRequestsGoToTheMessenger() {
        val inApp = LinkedBlockingQueue<Request>()
        messenger.subscribe(inApp::add, Request::class.java)
        val requests = List(3) { BaseRequest("", it != 1) }
        dispatcher.processRequest(requests[0])
        dispatcher(true).submitRequest(requests[1])
        // With immediate dispatch the first two must already be delivered; the third, from the
        // default dispatcher, may arrive later, hence the timed poll.
        assertEquals(2, inApp.size)
        dispatcher.submitRequest(requests[2])
        assertEquals(requests, List(3) { inApp.poll(5, SECONDS) })
    }
}
