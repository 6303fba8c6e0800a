package app.messaging

internal class l0(
    private val type: b,
    val event: q1? = null,
    private val sessionId: z4? = null,
    private val request: v1? = null
) {
    fun a() = type
    fun c() = sessionId
    fun d() = request

    enum class b { ADD_PENDING_BRAZE_EVENT, ADD_BRAZE_EVENT, FLUSH_PENDING_BRAZE_EVENTS, ADD_REQUEST }
}

internal fun l0.b() = event
