/*
 * Calls the callbacks subscribed under exactly the Class passed to publish, with no subclass
 * matching; publishing a class that has no subscribers does nothing.
 */
package app.messaging

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class EventMessenger {
    private val subscribers = ConcurrentHashMap<Class<*>, MutableList<(Any?) -> Unit>>()

    fun <T> subscribe(subscriber: (T) -> Unit, eventClass: Class<T>) =
        subscribers.computeIfAbsent(eventClass) { CopyOnWriteArrayList() }.add { subscriber(eventClass.cast(it)) }

    fun <T> publish(event: T, eventClass: Class<T>) = subscribers[eventClass]?.forEach { it(event) }

    fun unsubscribeAll() = subscribers.clear()
}
