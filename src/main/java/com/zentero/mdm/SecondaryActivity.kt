/*
 * Shows a layout, then probes for root through RootUtil. Without root it launches the player app's
 * start activity. With root it grants this package the usage-stats app-op and starts MdmService. A
 * delayed callback closes the activity after 25 seconds, whatever the shell calls do.
 */
package com.zentero.mdm

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.activity.ComponentActivity
import androidx.appcompat.app.c

import com.zentero.mdm.common.Extensions
import com.zentero.mdm.common.RootUtil
import com.zentero.mdm.databinding.ActivitySecondaryBinding
import com.zentero.mdm.receiver.MdmService

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class SecondaryActivity : Hilt_SecondaryActivity(){

    private lateinit var binding: ActivitySecondaryBinding

    companion object {}

    // Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySecondaryBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        Log.i("SecondaryActivity", "SecondaryActivity started: ")
        // The first callback is handled as the failure path and the second as the success path,
        // both here and in the nested call.
        RootUtil.executeShell("su", { _ ->
            Log.e("SecondaryActivity", "Device is not supported!")
            Extensions.startActivityUntilSuccess(
                applicationContext,"com.zentero.player", "com.zentero.player.presentation.StartActivity")
        },{ _ ->
            RootUtil.executeShell("appops set com.zentero.mdm android:get_usage_stats allow",{ _ ->
                Log.e("SecondaryActivity", "Failed to execute shell command with root permissions.")
            },{ _ ->
                val serviceIntent = Intent(this@SecondaryActivity, MdmService::class.java)
                // Below API 26 the service is started with startService; from API 26 the intent
                // goes through c.B instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    c.B(this@SecondaryActivity, serviceIntent)
                } else {
                    startService(serviceIntent)
                }
            })
        })
        val handler = Handler(Looper.getMainLooper())
        // The 25000 ms timer runs on the main looper, and the finish does not depend on any shell
        // result.
        handler.postDelayed({
            finish()
        }, 25000)
    }
}
