package com.selleria.sclient.app.main

import android.widget.EditText
import com.selleria.sclient.R
import kotlinx.coroutines.delay

class ReconnectAfterInputDelay(
    private val activity: MainActivity,
) {
    suspend fun run() {
        val delayText = activity.findViewById<EditText>(R.id.editTextNumber).text.toString()
        // Field holds seconds, e.g. "5" waits 5000 ms; empty or non-numeric text waits none.
        delay((delayText.toLongOrNull() ?: 0) * 1000)
        activity.reconn += 1
        activity.conn()
    }
}
