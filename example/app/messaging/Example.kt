package app.messaging

import backend.BackEnd
import com.braze.configuration.BrazeConfigurationProvider

fun main(args: Array<String>) {
    val backEnd = BackEnd()
    val messenger = c2()
    val dispatcher = AutomaticRequestDispatcher(BrazeConfigurationProvider(backEnd.url), messenger, i2(), n0(), false)
    args.forEach { messenger.a(l0(l0.b.ADD_BRAZE_EVENT, q1(it)), l0::class.java) }
    messenger.a(l0(l0.b.ADD_REQUEST, request = f0(backEnd.url)), l0::class.java)
    dispatcher.startAutomaticRequests()
    println(backEnd.bodies.take())
    backEnd.close()
}
