/*
 * Contract for anything that accepts events one at a time.
 */
package app.messaging

internal interface RequestDispatcher {
    fun addEvent(event: Event)
}
