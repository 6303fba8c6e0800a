package app.messaging

import com.braze.configuration.BrazeConfigurationProvider
import com.braze.coroutine.BrazeCoroutineScope
import com.braze.support.BrazeLogger
import com.braze.support.BrazeLogger.brazelog
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class AutomaticRequestDispatcher(
    private val appConfigurationProvider: BrazeConfigurationProvider,
    internalEventMessenger: c2,
    private val requestExecutor: i2,
    private val dispatchManager: n0,
    private val immediateDispatch: Boolean
) : a2 {
    @Volatile
    private var automaticRequestJob: Job? = null

    @Volatile
    private var automaticRequestsStarted = false
    private val lock = ReentrantLock()

    private val pendingEventBuffer = p0(internalEventMessenger, immediateDispatch)

    fun startAutomaticRequests() {
        lock.withLock {
            if (automaticRequestsStarted) {
                brazelog(message = AutomaticRequestAlreadyStartedMessage)
                return
            }
            automaticRequestJob = launchRequestLoop()
            automaticRequestsStarted = true
        }
    }

    private fun launchRequestLoop(): Job =
        BrazeCoroutineScope.launch {
            while (isActive) {
                try {
                    dispatchManager.takeRequest()
                        .let(::processRequest)
                } catch (e: Exception) {
                    brazelog(BrazeLogger.Priority.V, e, message = ThreadInterruptedMessage(e))
                }
            }
        }

    private fun buildBaseRequest() = f0(appConfigurationProvider.baseUrlForRequests)

    fun submitRequest(brazeRequest: v1) {
        if (brazeRequest.dispatchInApp || immediateDispatch) {
            pendingEventBuffer.submit(brazeRequest)
        } else {
            requestExecutor.submit(brazeRequest)
        }
    }

    fun processRequest(brazeRequest: v1) {
        if (brazeRequest.dispatchInApp || immediateDispatch) {
            pendingEventBuffer.publish(brazeRequest)
        } else {
            requestExecutor.execute(brazeRequest)
        }
    }

    override fun addEvent(event: q1) {
        dispatchManager.addEvent(event)
    }

    fun dispatchEvent(event: q1) {
        dispatchManager.addPendingEvent(event)
    }

    fun forwardRequest(
        internalEventPublisher: c2,
        brazeRequest: v1
    ) {
        dispatchManager.addRequest(internalEventPublisher, brazeRequest)
    }

    fun flushPendingEvents(sessionId: z4) {
        dispatchManager.flushPendingEvents(sessionId)
    }

    /**
     * Reset upon a user change
     */
    fun resetForUserChange(eventMessenger: c2) {
        lock.withLock {
            // Local cleanup
            automaticRequestJob?.cancel()
            automaticRequestJob = null
        }
        if (!dispatchManager.hasSession()) {
            // Without an active session, send a base request
            dispatchManager.addRequest(eventMessenger, buildBaseRequest())
        }

        // Submit a pending request, if any
        dispatchManager.pollRequest()?.let { submitRequest(it) }

        eventMessenger.unsubscribeAll()
    }

    companion object {
        private fun handleInternalEvent(
            requestDispatcher: AutomaticRequestDispatcher,
            internalEventMessenger: c2,
            internalEvent: l0
        ) {
            when (internalEvent.type) {
                l0.Type.ADD_PENDING_BRAZE_EVENT -> internalEvent.event?.let {
                    requestDispatcher.dispatchEvent(it)
                }
                l0.Type.ADD_BRAZE_EVENT -> internalEvent.event?.let {
                    requestDispatcher.addEvent(it)
                }
                l0.Type.ADD_REQUEST -> internalEvent.request?.let {
                    requestDispatcher.forwardRequest(internalEventMessenger, it)
                }
                l0.Type.FLUSH_PENDING_BRAZE_EVENTS -> internalEvent.sessionId?.let {
                    requestDispatcher.flushPendingEvents(it)
                }
            }
        }
    }

    init {
        internalEventMessenger.subscribe(
            { internalEvent ->
                handleInternalEvent(
                    requestDispatcher = this,
                    internalEventMessenger = internalEventMessenger,
                    internalEvent = internalEvent
                )
            },
            l0::class.java
        )
    }

    private class ThreadInterruptedMessage(private val exception: Exception) :
        () -> String {
        override fun invoke() =
            "Automatic thread interrupted! This is usually the result of calling changeUser(). [$exception]"
    }

    private object AutomaticRequestAlreadyStartedMessage :
        () -> String {
        override fun invoke() =
            "Automatic request execution start was previously requested, continuing without action."
    }
}
