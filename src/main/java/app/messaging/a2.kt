package app.messaging

internal interface a2 {
    fun a(event: q1)
}
