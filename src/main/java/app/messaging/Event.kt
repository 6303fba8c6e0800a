/*
 * Names one event; its name alone becomes one line of a request body.
 */
package app.messaging

internal data class Event(val name: String)
