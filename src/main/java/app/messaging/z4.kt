package app.messaging

internal data class z4(val id: String)
