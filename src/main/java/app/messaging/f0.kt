package app.messaging

internal class f0(url: String, private val dispatchInApp: Boolean = false) : v1(url) {
    override fun a() = dispatchInApp
}
