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

    private val pendingEventBuffer: p0 = p0(internalEventMessenger, immediateDispatch)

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
                    dispatchManager.a()
                        .let(::processRequest)
                } catch (e: Exception) {
                    brazelog(BrazeLogger.Priority.V, e, message = ThreadInterruptedMessage(e))
                }
            }
        }

    private fun buildBaseRequest() = f0(appConfigurationProvider.baseUrlForRequests)

    fun submitRequest(brazeRequest: v1) {
        if (brazeRequest.a() || immediateDispatch) {
            pendingEventBuffer.a(brazeRequest)
        } else {
            requestExecutor.a(brazeRequest)
        }
    }

    fun processRequest(brazeRequest: v1) {
        if (brazeRequest.a() || immediateDispatch) {
            pendingEventBuffer.b(brazeRequest)
        } else {
            requestExecutor.b(brazeRequest)
        }
    }

    override fun a(event: q1) {
        dispatchManager.a(event)
    }

    fun dispatchEvent(event: q1) {
        dispatchManager.b(event)
    }

    fun forwardRequest(
        internalEventPublisher: c2,
        brazeRequest: v1
    ) {
        dispatchManager.a(internalEventPublisher, brazeRequest)
    }

    fun flushPendingEvents(sessionId: z4) {
        dispatchManager.a(sessionId)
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
        if (!dispatchManager.b()) {
            // Without an active session, send a base request
            dispatchManager.a(eventMessenger, buildBaseRequest())
        }

        // Submit a pending request, if any
        dispatchManager.d()?.let { submitRequest(it) }

        eventMessenger.a()
    }

    companion object {
        private fun handleInternalEvent(
            requestDispatcher: AutomaticRequestDispatcher,
            internalEventMessenger: c2,
            internalEvent: l0
        ) {
            val eventType = internalEvent.a()
            val brazeEvent = internalEvent.b()
            val sessionId = internalEvent.c()
            val brazeRequest = internalEvent.d()

            when (eventType) {
                l0.b.ADD_PENDING_BRAZE_EVENT -> brazeEvent?.let {
                    requestDispatcher.dispatchEvent(it)
                }
                l0.b.ADD_BRAZE_EVENT -> brazeEvent?.let {
                    requestDispatcher.a(it)
                }
                l0.b.ADD_REQUEST -> brazeRequest?.let {
                    requestDispatcher.forwardRequest(internalEventMessenger, it)
                }
                l0.b.FLUSH_PENDING_BRAZE_EVENTS -> sessionId?.let {
                    requestDispatcher.flushPendingEvents(it)
                }
                else -> Unit
            }
        }
    }

    init {
        internalEventMessenger.b(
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
