/*
 * Sends a request's event names, one per line, as an HTTP POST body, either directly or on the
 * background scope.
 */
package app.messaging

import com.braze.coroutine.BrazeCoroutineScope
import com.braze.support.BrazeLogger.brazelog
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.launch

internal class RequestExecutor {
    fun submit(request: Request) = BrazeCoroutineScope.launch { execute(request) }

    fun execute(request: Request) = with(URL(request.url).openConnection() as HttpURLConnection) {
        doOutput = true
        outputStream.write(request.events.joinToString("\n") { it.name }.toByteArray())
        // Reading responseCode completes the exchange; the response is only logged.
        brazelog { "$url answered $responseCode" }
    }
}
