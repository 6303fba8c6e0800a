package app.messaging

import com.braze.coroutine.BrazeCoroutineScope
import kotlinx.coroutines.launch

internal class p0(private val eventMessenger: c2, private val immediateDispatch: Boolean) {
    fun submit(request: v1) {
        if (immediateDispatch) publish(request) else BrazeCoroutineScope.launch { publish(request) }
    }

    fun publish(request: v1) = eventMessenger.publish(request, v1::class.java)
}
