/*
 * Wraps a session id; DispatchManager only checks whether one was set.
 */
package app.messaging

internal data class SessionId(val id: String)
