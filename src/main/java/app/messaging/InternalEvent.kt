/*
 * Bundles a Type with an optional event, session id and request; unset ones are null.
 */
package app.messaging

internal class InternalEvent(
    val type: Type,
    val event: Event? = null,
    val sessionId: SessionId? = null,
    val request: Request? = null
) {
    enum class Type { ADD_PENDING_BRAZE_EVENT, ADD_BRAZE_EVENT, FLUSH_PENDING_BRAZE_EVENTS, ADD_REQUEST }
}
