/*
 * Base for requests: a target URL plus the events gathered into it before sending.
 */
package app.messaging

internal abstract class Request(val url: String) {
    val events = mutableListOf<Event>()
    abstract val dispatchInApp: Boolean
}

internal class BaseRequest(url: String, override val dispatchInApp: Boolean = false) : Request(url)
