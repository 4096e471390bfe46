// Stand-in for the VPN client library's service: it brings no real tunnel up. It keeps the tunnel's
// exit host for the service stand-in (apiservice.ApiServer), writes the connection log and sends the
// library's broadcasts inside the app.
package bbx.sclient

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.preference.PreferenceManager

class VpnTunnelService : Service() {
    companion object {
        /** The tunnel's exit host while it is up. */
        @Volatile
        var exitHost: String? = null
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            VpnAction.ACTION_CONNECT.value -> {
                val host = PreferenceManager.getDefaultSharedPreferences(this).getString("HOST", "")
                if (host.isNullOrEmpty()) {
                    down("connect failed: no HOST chosen", VpnAction.ACTION_DISCONNECTED)
                } else {
                    exitHost = host
                    log("connected through $host")
                    send(VpnAction.ACTION_CONNECTED)
                }
            }
            VpnAction.ACTION_DISCONNECT.value -> down("disconnected", VpnAction.ACTION_DISCONNECTED)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        down("service stopped", VpnAction.ACTION_UPDATE)
    }

    private fun down(line: String, action: VpnAction) {
        exitHost = null
        log(line)
        send(action)
    }

    private fun log(line: String) {
        val store = PreferenceManager.getDefaultSharedPreferences(this)
        store.edit().putString(PreferenceKey.LOG.value, store.getString(PreferenceKey.LOG.value, "") + line + "\n").apply()
    }

    private fun send(action: VpnAction) = sendBroadcast(Intent(action.value).setPackage(packageName))
}
