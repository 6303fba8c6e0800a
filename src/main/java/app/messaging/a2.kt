package app.messaging

internal interface a2 {
    fun addEvent(event: q1)
}
