// Stand-in for the app's HTTP service (login, areas, current IP): an in-process server on 127.0.0.1,
// on a free port, serving the areas and accounts in stubs/service.json.
package apiservice

import bbx.sclient.VpnTunnelService
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class ApiServer(dataFile: File = File("stubs/service.json")) {
    private val data = JSONObject(dataFile.readText())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The base address for the app's "API" setting. */
    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/ppp/client/") { exchange ->
            val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val (code, body) = when (exchange.requestURI.path.removePrefix("/ppp/client/")) {
                "login" -> login(query)
                "narea" -> 200 to data.getJSONArray("areas").toString()
                // While the tunnel is up the caller is seen at its exit host.
                "ip" -> 200 to ip(VpnTunnelService.exitHost ?: exchange.remoteAddress.address.hostAddress)
                else -> 404 to message("not found")
            }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun login(query: Map<String, String>): Pair<Int, String> {
        val name = query["name"]
        val passwd = query["passwd"]
        if (name == null || passwd == null) return 400 to message("name and passwd are required")
        val account = objects("accounts").firstOrNull { it.getString("name") == name && it.getString("passwd") == passwd }
        val agentId = account?.getString("agentid")
        if (account == null || (query["agentid"] ?: agentId) != agentId) return 401 to message("wrong name, password or agent")
        return 200 to JSONObject().put("name", name).put("agentid", agentId).toString()
    }

    private fun ip(address: String): String {
        val area = objects("areas").firstOrNull { it.getString("host") == address }
        return JSONObject().put("name", area?.getString("name") ?: "未知").put("ip", address).toString()
    }

    private fun objects(key: String): List<JSONObject> {
        val array = data.getJSONArray(key)
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    private fun message(text: String) = JSONObject().put("message", text).toString()
}
