// Stand-in for the VPN client library's actions: the intents the app sends and the broadcasts it receives.
package bbx.sclient

enum class VpnAction(val value: String) {
    ACTION_CONNECT("bbx.sclient.CONNECT"),
    ACTION_DISCONNECT("bbx.sclient.DISCONNECT"),
    ACTION_CONNECTED("bbx.sclient.CONNECTED"),
    ACTION_UPDATE("bbx.sclient.UPDATE"),
    ACTION_DISCONNECTED("bbx.sclient.DISCONNECTED"),
}
