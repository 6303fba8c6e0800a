package app.messaging

internal class l0(
    val type: Type,
    val event: q1? = null,
    val sessionId: z4? = null,
    val request: v1? = null
) {
    enum class Type { ADD_PENDING_BRAZE_EVENT, ADD_BRAZE_EVENT, FLUSH_PENDING_BRAZE_EVENTS, ADD_REQUEST }
}
