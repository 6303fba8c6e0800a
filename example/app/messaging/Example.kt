package app.messaging

import backend.BackEnd
import com.braze.configuration.BrazeConfigurationProvider

fun main(args: Array<String>) {
    val backEnd = BackEnd()
    val messenger = c2()
    val dispatcher = AutomaticRequestDispatcher(BrazeConfigurationProvider(backEnd.url), messenger, i2(), n0(), false)
    args.forEach { dispatcher.addEvent(q1(it)) }
    dispatcher.forwardRequest(messenger, f0(backEnd.url))
    dispatcher.startAutomaticRequests()
    println(backEnd.bodies.take())
    backEnd.close()
}
