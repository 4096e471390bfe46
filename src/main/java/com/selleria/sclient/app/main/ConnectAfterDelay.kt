/*
 * Waits two seconds before calling the activity's conn.
 */
package com.selleria.sclient.app.main

import kotlinx.coroutines.delay

class ConnectAfterDelay(
    private val activity: MainActivity,
) {
    suspend fun run() {
        delay(2000)
        activity.conn()
    }
}
