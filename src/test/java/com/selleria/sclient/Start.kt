package com.selleria.sclient

import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start, not a test (`mvn -q test -Dtest=Start`): opens the main screen under Robolectric, its host
 * here, against the service stand-in on 127.0.0.1, and prints what it shows before and after connecting.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val host = Host()
        val activity = host.open()
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        val show = { println("IP: ${text(R.id.textview_ip)}  area: ${text(R.id.textView_areaname)}  button: ${text(R.id.button_conn)}") }
        activity.getAreas { host.store.edit().putString("HOST", it.getJSONObject(0).getString("host")).commit() }
        host.pump { activity.localIp.isNotEmpty() && host.store.contains("HOST") }
        activity.findViewById<TextView>(R.id.textview_ip).performClick()
        host.pump { text(R.id.textview_ip) == activity.localIp }
        show()
        activity.findViewById<TextView>(R.id.button_conn).performClick()
        host.pump { text(R.id.textview_ip) == host.store.getString("HOST", "") }
        show()
        host.server.stop()
    }
}
