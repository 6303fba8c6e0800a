/*
 * Routes requests and events among an internal event messenger, a DispatchManager, a
 * RequestExecutor and a PendingEventBuffer. At construction it subscribes to InternalEvent
 * messages and hands each one, by type, to the dispatch manager. startAutomaticRequests launches a
 * single coroutine loop that keeps taking requests from the dispatch manager and passes each to
 * processRequest. resetForUserChange cancels that loop under the same lock, queues a base request
 * when no session exists, submits one polled request and unsubscribes every listener from the
 * given messenger.
 */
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
    internalEventMessenger: EventMessenger,
    private val requestExecutor: RequestExecutor,
    private val dispatchManager: DispatchManager,
    private val immediateDispatch: Boolean
) : RequestDispatcher {
    /**
     * Set by startAutomaticRequests and cleared by resetForUserChange, both under lock; volatile
     * so other threads see the latest handle.
     */
    @Volatile
    private var automaticRequestJob: Job? = null

    /**
     * Set once under lock and never cleared in this class.
     */
    @Volatile
    private var automaticRequestsStarted = false
    /**
     * Serialises loop start and cancellation so they cannot interleave.
     */
    private val lock = ReentrantLock()

    /**
     * Shares the immediateDispatch flag, so in immediate mode every request goes through this
     * buffer.
     */
    private val pendingEventBuffer = PendingEventBuffer(internalEventMessenger, immediateDispatch)

    fun startAutomaticRequests() {
        lock.withLock {
            // A second call only logs and returns, so at most one loop is launched.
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
            // After cancel, isActive turns false and the loop exits. Cancellation raised inside
            // takeRequest or processRequest is caught and logged like any other exception, and the
            // loop then rechecks isActive.
            while (isActive) {
                try {
                    dispatchManager.takeRequest()
                        .let(::processRequest)
                } catch (e: Exception) {
                    brazelog(BrazeLogger.Priority.V, e, message = ThreadInterruptedMessage(e))
                }
            }
        }

    /**
     * Carries only the configured base URL for requests.
     */
    private fun buildBaseRequest() = BaseRequest(appConfigurationProvider.baseUrlForRequests)

    /**
     * Same routing test as processRequest, but it uses the submit entry points where
     * processRequest uses publish and execute.
     */
    fun submitRequest(brazeRequest: Request) {
        if (brazeRequest.dispatchInApp || immediateDispatch) {
            pendingEventBuffer.submit(brazeRequest)
        } else {
            requestExecutor.submit(brazeRequest)
        }
    }

    fun processRequest(brazeRequest: Request) {
        if (brazeRequest.dispatchInApp || immediateDispatch) {
            pendingEventBuffer.publish(brazeRequest)
        } else {
            requestExecutor.execute(brazeRequest)
        }
    }

    override fun addEvent(event: Event) {
        dispatchManager.addEvent(event)
    }

    fun dispatchEvent(event: Event) {
        dispatchManager.addPendingEvent(event)
    }

    fun forwardRequest(
        internalEventPublisher: EventMessenger,
        brazeRequest: Request
    ) {
        dispatchManager.addRequest(internalEventPublisher, brazeRequest)
    }

    fun flushPendingEvents(sessionId: SessionId) {
        dispatchManager.flushPendingEvents(sessionId)
    }

    /**
     * Reset upon a user change
     */
    fun resetForUserChange(eventMessenger: EventMessenger) {
        lock.withLock {
            // Local cleanup
            automaticRequestJob?.cancel()
            automaticRequestJob = null
        }
        // The base request is queued with the messenger passed to this method, not the one given
        // at construction.
        if (!dispatchManager.hasSession()) {
            // Without an active session, send a base request
            dispatchManager.addRequest(eventMessenger, buildBaseRequest())
        }

        // Submit a pending request, if any
        dispatchManager.pollRequest()?.let { submitRequest(it) }

        // If this is the construction-time messenger, the handler registered in init is removed
        // too, so later internal events are no longer routed.
        eventMessenger.unsubscribeAll()
    }

    companion object {
        /**
         * An event whose field for its type is null is dropped without any action.
         */
        private fun handleInternalEvent(
            requestDispatcher: AutomaticRequestDispatcher,
            internalEventMessenger: EventMessenger,
            internalEvent: InternalEvent
        ) {
            when (internalEvent.type) {
                InternalEvent.Type.ADD_PENDING_BRAZE_EVENT -> internalEvent.event?.let {
                    requestDispatcher.dispatchEvent(it)
                }
                InternalEvent.Type.ADD_BRAZE_EVENT -> internalEvent.event?.let {
                    requestDispatcher.addEvent(it)
                }
                InternalEvent.Type.ADD_REQUEST -> internalEvent.request?.let {
                    requestDispatcher.forwardRequest(internalEventMessenger, it)
                }
                InternalEvent.Type.FLUSH_PENDING_BRAZE_EVENTS -> internalEvent.sessionId?.let {
                    requestDispatcher.flushPendingEvents(it)
                }
            }
        }
    }

    /**
     * Registers a handler that captures this, so events can arrive before construction finishes.
     */
    init {
        internalEventMessenger.subscribe(
            { internalEvent ->
                handleInternalEvent(
                    requestDispatcher = this,
                    internalEventMessenger = internalEventMessenger,
                    internalEvent = internalEvent
                )
            },
            InternalEvent::class.java
        )
    }

    /**
     * The exception's string form is appended to the message.
     */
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
