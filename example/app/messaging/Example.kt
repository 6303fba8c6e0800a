/*
 * Feeds the command-line arguments as events to an automatic dispatcher aimed at a local back end,
 * then prints the first body posted.
 */
package app.messaging

import backend.BackEnd
import com.braze.configuration.BrazeConfigurationProvider

fun main(args: Array<String>) {
    val backEnd = BackEnd()
    val messenger = EventMessenger()
    val dispatcher = AutomaticRequestDispatcher(BrazeConfigurationProvider(backEnd.url), messenger, RequestExecutor(), DispatchManager(), false)
    args.forEach { dispatcher.addEvent(Event(it)) }
    dispatcher.forwardRequest(messenger, BaseRequest(backEnd.url))
    dispatcher.startAutomaticRequests()
    // take blocks until a body arrives.
    println(backEnd.bodies.take())
    backEnd.close()
}
