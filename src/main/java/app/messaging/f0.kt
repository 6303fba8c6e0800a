package app.messaging

internal class f0(url: String, override val dispatchInApp: Boolean = false) : v1(url)
