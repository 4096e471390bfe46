/*
 * Asks for confirmation before logging out. On the positive answer it marks the disconnect as
 * manual and asks the VPN service to disconnect. It then checks once a second until the connect
 * button shows its connect label, and only after that clears the stored preferences and finishes
 * the activity. The negative button just dismisses the dialog.
 */
package com.selleria.sclient.app.main

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import bbx.sclient.VpnAction
import com.selleria.sclient.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LogoutClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        AlertDialog.Builder(activity)
            .setTitle("是否要退出登录？")
            .setPositiveButton("是", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // isManual is set before the disconnect request, so VpnStatusReceiver skips
                    // auto close and auto reconnect and resets the connect label that the loop
                    // below waits for.
                    activity.isManual = true
                    activity.startVpnService(VpnAction.ACTION_DISCONNECT)
                    GlobalScope.launch(Dispatchers.Main) {
                        // Wait until the connect button shows its connect label, i.e. the VPN is down
                        while (true) {
                            if (activity.findViewById<Button>(R.id.button_conn).text == activity.getString(R.string.button_conn_text)) {
                                break
                            }
                            delay(1000)
                        }
                        activity.store.edit().clear().apply()
                        activity.finish()
                    }
                }
            })
            .setNegativeButton("否", null)
            .show()
    }
}
