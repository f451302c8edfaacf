package com.zentero.mdm

import android.view.View
import com.zentero.mdm.Device.runUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.MdmServer

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private lateinit var server: MdmServer

    @After
    fun stopServer() = server.stop()

    @Test
    fun sameVersionShowsTheSettingButtonsAndDownloadsNothing() {
        Device.installPlayer(7)
        server = Device.startServer("7")
        val activity = Device.launch().get()
        runUntil { server.requests.isNotEmpty() }
        repeat(20) { runUntil { true }; Thread.sleep(20) }

        val buttons = listOf(R.id.activateDeviceOwnerBtn, R.id.disableDeviceOwnerBtn, R.id.manualUpdateBtn, R.id.configBtn)
        buttons.forEach { assertEquals(View.VISIBLE, activity.findViewById<View>(it)!!.visibility) }
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progressIndicator)!!.visibility)
        assertEquals(listOf("/public/platform-versions/"), server.requests.distinct())
    }
}
