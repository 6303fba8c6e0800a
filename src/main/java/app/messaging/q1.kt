package app.messaging

internal data class q1(val name: String)
