package app.messaging

import app.messaging.l0.Type.*
import backend.BackEnd
import com.braze.configuration.BrazeConfigurationProvider
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.test.*

class AutomaticRequestDispatcherTest {
    private val backEnd = BackEnd()
    private val messenger = c2()
    private val dispatchManager = n0()
    private val dispatcher = dispatcher(false)

    private fun dispatcher(immediateDispatch: Boolean) =
        AutomaticRequestDispatcher(BrazeConfigurationProvider(backEnd.url), messenger, i2(), dispatchManager, immediateDispatch)

    private fun publish(type: l0.Type, event: q1? = null, sessionId: z4? = null) =
        messenger.publish(l0(type, event, sessionId, f0(backEnd.url)), l0::class.java)

    private fun received(seconds: Long = 5) = backEnd.bodies.poll(seconds, SECONDS)

    @AfterTest
    fun close() = backEnd.close()

    @Test
    fun loopSendsRequestsUntilReset() {
        publish(ADD_BRAZE_EVENT, q1("purchase"))
        publish(ADD_REQUEST)
        dispatcher.startAutomaticRequests()
        dispatcher.startAutomaticRequests()
        assertEquals("purchase", received())
        dispatcher.forwardRequest(messenger, f0(""))
        publish(ADD_REQUEST)
        assertEquals("", received())
        dispatcher.addEvent(q1("logout"))
        dispatcher.resetForUserChange(messenger)
        assertEquals("logout", received())
        publish(ADD_REQUEST)
        dispatcher.forwardRequest(messenger, f0(backEnd.url))
        assertNull(received(1))
        assertEquals(1, generateSequence(dispatchManager::pollRequest).count())
    }

    @Test
    fun pendingEventsWaitForASession() {
        publish(ADD_PENDING_BRAZE_EVENT, q1("pending"))
        publish(ADD_REQUEST)
        assertEquals(0, dispatchManager.pollRequest()!!.events.size)
        publish(FLUSH_PENDING_BRAZE_EVENTS, sessionId = z4(""))
        publish(ADD_REQUEST)
        dispatcher.resetForUserChange(messenger)
        assertEquals("pending", received())
        assertNull(dispatchManager.pollRequest())
    }

    @Test
    fun inAppRequestsGoToTheMessenger() {
        val inApp = LinkedBlockingQueue<v1>()
        messenger.subscribe({ inApp.add(it) }, v1::class.java)
        val requests = List(3) { f0("", it != 1) }
        dispatcher.processRequest(requests[0])
        dispatcher(true).submitRequest(requests[1])
        dispatcher.submitRequest(requests[2])
        assertEquals(requests, List(3) { inApp.poll(5, SECONDS) })
    }
}
