/*
 * Starts MdmService whenever any broadcast it is registered for arrives, without checking the
 * action. On Android O and later the start goes through c.s, while earlier versions call
 * startService.
 */
package com.zentero.mdm.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.appcompat.app.c

class RestartReceiver : BroadcastReceiver() {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("RestartReceiver", "onReceive: Intent received")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            c.s(context, Intent(context, MdmService::class.java))
        } else {
            context.startService(Intent(context, MdmService::class.java))
        }
    }

}
