package app.messaging

internal abstract class Request(val url: String) {
    val events = mutableListOf<Event>()
    abstract val dispatchInApp: Boolean
}
