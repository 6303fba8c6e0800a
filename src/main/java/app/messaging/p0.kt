package app.messaging

import com.braze.coroutine.BrazeCoroutineScope
import kotlinx.coroutines.launch

internal class p0(private val internalEventMessenger: c2, private val immediateDispatch: Boolean) {
    fun a(request: v1) {
        if (immediateDispatch) b(request) else BrazeCoroutineScope.launch { b(request) }
    }

    fun b(request: v1) = internalEventMessenger.a(request, v1::class.java)
}
