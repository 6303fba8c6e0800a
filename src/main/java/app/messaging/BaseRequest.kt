package app.messaging

internal class BaseRequest(url: String, override val dispatchInApp: Boolean = false) : Request(url)
