/*
 * Reacts to VPN status broadcasts by updating MainActivity's connect button, reconnect button, IP
 * and area views, and by launching follow-up coroutines. A connected broadcast resets the retry
 * counter and the manual flag. It then starts a host switch loop and a button refresher that
 * receives that loop's Job. An update broadcast either resets the screen to idle or, when an
 * automatic action is pending, hands off to a delayed connect. Any other action, including a null
 * intent, takes the last branch, which may schedule auto close and auto reconnect or else show the
 * stored log. The reconnect button's selected state acts as a flag shared across these broadcasts.
 */
package com.selleria.sclient.app.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import bbx.sclient.PreferenceKey
import bbx.sclient.VpnAction
import com.selleria.sclient.R
import es.dmoral.toasty.Toasty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VpnStatusReceiver(val activity: MainActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == VpnAction.ACTION_CONNECTED.value) {
            activity.findViewById<Button>(R.id.button_conn).background = activity.getDrawable(R.drawable.btn_bg_red)
            activity.findViewById<Button>(R.id.button_conn).isEnabled = true
            activity.findViewById<Button>(R.id.button_conn).text = activity.getString(R.string.button_close_text)
            activity.findViewById<Button>(R.id.button_switch_ip).isEnabled = true
            // Clearing selected here means a later update broadcast resets the screen instead of
            // starting a delayed connect.
            activity.findViewById<Button>(R.id.button_switch_ip).isSelected = false
            // Resetting reconn here makes the three-attempt limit in the last branch start over
            // after every successful connect.
            activity.reconn = 0
            activity.isManual = false
            // No dispatcher is given, so the host switch loop runs on Dispatchers.Default; its Job
            // is passed to the refresher started next.
            val job = GlobalScope.launch(block = hostSwitchLoop(this))
            // buttonStateRefresher is given the handle of the job started by hostSwitchLoop.
            GlobalScope.launch(Dispatchers.Main, block = buttonStateRefresher(this, job))
            activity.findViewById<Button>(R.id.button_switch_ip).text = "重连"
            Toasty.success(activity.applicationContext, "连接成功", Toast.LENGTH_SHORT, false).show()
        } else if (intent?.action == VpnAction.ACTION_UPDATE.value) {
            // Selected marks an automatic close or reconnect in progress. The update then goes to
            // connectAfterDelay instead of resetting the screen to idle.
            if (activity.findViewById<Button>(R.id.button_switch_ip).isSelected) {
                GlobalScope.launch(Dispatchers.Main, block = connectAfterDelay(this))
            } else {
                activity.findViewById<Button>(R.id.button_switch_ip).isEnabled = false
                activity.findViewById<Button>(R.id.button_conn).background = activity.getDrawable(R.drawable.btn_bg_success)
                activity.findViewById<Button>(R.id.button_conn).isEnabled = true
                activity.findViewById<Button>(R.id.textview_ip).text = "0.0.0.0"
                activity.findViewById<TextView>(R.id.textView_areaname).text = "- - - -"
                activity.findViewById<Button>(R.id.button_conn).text = activity.getString(R.string.button_conn_text)
            }
        } else {
            // Skipped when isManual is set, as the logout dialog does before requesting a
            // disconnect.
            if (!activity.isManual && activity.findViewById<Switch>(R.id.autoClose).isChecked) {
                activity.findViewById<Button>(R.id.button_switch_ip).isSelected = true
                GlobalScope.launch(Dispatchers.Main, block = closeNetworkAfterDelay(this))
            }
            // Automatic reconnect is attempted at most three times before the log is shown
            if (!activity.isManual && activity.findViewById<Switch>(R.id.autoConn).isChecked && activity.reconn < 3) {
                // Example: with reconn at 2 a retry is scheduled here; at 3 the else branch shows
                // the log instead.
                activity.findViewById<Button>(R.id.button_switch_ip).isSelected = true
                GlobalScope.launch(Dispatchers.Main, block = reconnectAfterInputDelay(this))
            } else {
                // Reached on a manual disconnect, when auto reconnect is off, or once reconn
                // reaches 3. The stored log is shown and the screen returns to idle; an auto close
                // started above stays selected.
                activity.findViewById<TextView>(R.id.connlog).visibility = View.VISIBLE
                activity.findViewById<Button>(R.id.button_switch_ip).isEnabled = false
                activity.findViewById<Button>(R.id.button_switch_ip).isSelected = !activity.isManual && activity.findViewById<Switch>(R.id.autoClose).isChecked
                activity.findViewById<Button>(R.id.button_conn).background = activity.getDrawable(R.drawable.btn_bg_success)
                activity.findViewById<Button>(R.id.button_conn).isEnabled = true
                activity.findViewById<Button>(R.id.button_conn).text = activity.getString(R.string.button_conn_text)
                // The log text is read from stored preferences under PreferenceKey.LOG, falling
                // back to an empty string when nothing is stored.
                activity.findViewById<TextView>(R.id.connlog).text = activity.store.getString(PreferenceKey.LOG.value, "")
            }
        }
    }
}

/**
 * Each factory returns a suspend block that builds its helper from the receiver's activity only
 * when the coroutine starts, so launch can take it directly as its block argument.
 */
fun hostSwitchLoop(receiver: VpnStatusReceiver): suspend CoroutineScope.() -> Unit = { HostSwitchLoop(receiver.activity).run() }

fun buttonStateRefresher(receiver: VpnStatusReceiver, job: Job): suspend CoroutineScope.() -> Unit = { ButtonStateRefresher(receiver.activity, job).refresh() }

fun connectAfterDelay(receiver: VpnStatusReceiver): suspend CoroutineScope.() -> Unit = { ConnectAfterDelay(receiver.activity).run() }

fun closeNetworkAfterDelay(receiver: VpnStatusReceiver): suspend CoroutineScope.() -> Unit = { CloseNetworkAfterDelay(receiver.activity).run() }

fun reconnectAfterInputDelay(receiver: VpnStatusReceiver): suspend CoroutineScope.() -> Unit = { ReconnectAfterInputDelay(receiver.activity).run() }
