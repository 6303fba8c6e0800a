package app.messaging

internal abstract class v1(val url: String) {
    val events = mutableListOf<q1>()
    abstract val dispatchInApp: Boolean
}
