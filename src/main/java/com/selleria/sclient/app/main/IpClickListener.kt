/*
 * On a click, fetches an area name and IP through the activity's getIp off the main thread, then
 * stores them in useIp and useName.
 */
package com.selleria.sclient.app.main

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.selleria.sclient.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class IpClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        GlobalScope.launch(Dispatchers.IO) {
            activity.getIp { areaName, ip ->
                activity.useIp = ip
                activity.useName = areaName
                // Views may only be touched on the main thread, so the display update switches
                // back to Dispatchers.Main.
                GlobalScope.launch(Dispatchers.Main) {
                    activity.findViewById<Button>(R.id.textview_ip).text = activity.useIp
                    activity.findViewById<TextView>(R.id.textView_areaname).text = activity.useName
                }
            }
        }
    }
}
