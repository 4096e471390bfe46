/*
 * Waits for the given job to finish, then shows the activity's useIp and useName in the IP and
 * area-name views, or placeholders when the switch-IP button is disabled.
 */
package com.selleria.sclient.app.main

import android.widget.Button
import android.widget.TextView
import com.selleria.sclient.R
import kotlinx.coroutines.Job

class ButtonStateRefresher(
    private val activity: MainActivity,
    private val job: Job,
) {
    suspend fun refresh() {
        // Join returns once the job completes for any reason, cancellation included, so the views
        // are read only afterwards.
        job.join()
        val buttonSwitchIp = activity.findViewById<Button>(R.id.button_switch_ip)
        if (!buttonSwitchIp.isEnabled) {
            activity.findViewById<Button>(R.id.textview_ip).text = "0.0.0.0"
            activity.findViewById<TextView>(R.id.textView_areaname).text = "- - - -"
            return
        }

        activity.findViewById<Button>(R.id.textview_ip).text = activity.useIp
        activity.findViewById<TextView>(R.id.textView_areaname).text = activity.useName
    }
}
