// Stand-in for the back end server: keeps each POST's body, answers 200.
package backend

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue

class BackEnd {
    val bodies = LinkedBlockingQueue<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") {
            bodies.add(it.requestBody.readBytes().decodeToString())
            it.sendResponseHeaders(200, -1)
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}/"

    fun close() = server.stop(1)
}
