/*
 * Robolectric tests run with an su that writes each command to shell.log in DEVICE_DIR. They cover
 * installing the player through pm, the screen opened after the update and the reply it carries,
 * and SecondaryActivity granting usage-stats access and starting MdmService. They also check
 * MdmService bringing the player back to the front until it is told to stop.
 */
package com.zentero.mdm

import android.app.NotificationManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import com.zentero.mdm.Device.runUntil
import com.zentero.mdm.receiver.MdmService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import stubs.MdmServer

/** What a rooted device does: its su is the stand-in in stubs/bin (surefire's rooted-device run). */
@RunWith(RobolectricTestRunner::class)
class DeviceRootedTest {
    /**
     * Stays null in the tests that start no server, so teardown stops only one that was started.
     */
    private var server: MdmServer? = null

    /**
     * Each test begins with an empty shell log and no HOME file, which means a launcher is the
     * HOME app.
     */
    @Before
    fun freshShell() = Device.resetShell()

    @After
    fun stopServer() {
        server?.stop()
    }

    /** Launches an update of an out-of-date player, then returns the activity the receiver starts. */
    private fun updateAndWaitForHandOver(apk: ByteArray = Device.APK): Intent {
        // Player 6 against a server answering 7 makes the launch start an update.
        Device.installPlayer(6)
        server = Device.startServer("7", apk).also { server ->
            Device.launch { putExtra("UPDATE_URL", server.apkUrl()); putExtra("UPGRADE_APK_COMMAND_ID", "cmd-42") }
        }
        // Each 10 ms of sleep moves the looper 50 ms. single() fails if no activity or more than
        // one was started.
        return Device.waitForStartedActivities(clockStep = 50).single()
    }

    @Test
    fun rootInstallHandsTheResultToThePlayer() {
        val started = updateAndWaitForHandOver()

        // The install went through su rather than a package-installer session.
        assertTrue(Device.shellLog().contains("pm install -r "))
        assertEquals("com.zentero.player.presentation.StartActivity", started.component!!.className)
        assertEquals("Success", started.getStringExtra("UPGRADE_APK_REPLY"))
        assertEquals("cmd-42", started.getStringExtra("UPGRADE_APK_COMMAND_ID"))
    }

    @Test
    fun failingRootInstallRepliesItsFailure() {
        // An empty APK makes pm install fail, and that failure is what the player is handed.
        val started = updateAndWaitForHandOver(apk = ByteArray(0))

        assertEquals("Not Success", started.getStringExtra("UPGRADE_APK_REPLY"))
    }

    @Test
    fun playerAsHomeOnRk3568OpensTheSecondaryScreen() {
        // The model RK3568_R and the player as HOME together choose SecondaryActivity over the
        // player's StartActivity.
        ShadowBuild.setModel("RK3568_R")
        Device.resetShell(home = Device.PLAYER)
        val started = updateAndWaitForHandOver()

        assertEquals(SecondaryActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun secondaryScreenStartsTheServiceInTheForegroundThenFinishes() {
        // The activity grants itself get_usage_stats through su, then starts MdmService. It stays
        // open until 25000 ms of looper time have passed.
        val activity = Robolectric.buildActivity(SecondaryActivity::class.java).setup().get()
        var service: Intent? = null
        runUntil { service = shadowOf(Device.app).nextStartedService; service != null }

        assertTrue(Device.shellLog().contains("appops set com.zentero.mdm android:get_usage_stats allow"))
        assertEquals(MdmService::class.java.name, service!!.component!!.className)
        assertFalse(activity.isFinishing)
        Device.advance(25000)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun serviceBringsThePlayerBackToTheFront() {
        // Settings moved to the front one second ago, so the new service must bring the player
        // forward.
        val usage = shadowOf(Device.app.getSystemService(UsageStatsManager::class.java)!!)
        usage.addEvent("com.android.settings", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND)
        val controller = Robolectric.buildService(MdmService::class.java).create()
        val notification = shadowOf(controller.get()).lastForegroundNotification

        // The foreground notification uses the new_chan2 channel, which the service also registers
        // with NotificationManager.
        assertEquals("new_chan2", notification.channelId)
        assertEquals("new_chan2", Device.app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("new_chan2").id)
        runUntil { Device.shellLog().contains("am start -n com.zentero.player/.presentation.StartActivity") }
        assertTrue(MdmService.waitUntilFinish)

        // The looper's clock runs ahead of the real one, which the usage query's end is taken from.
        usage.addEvent(Device.PLAYER, System.currentTimeMillis() - 500, UsageEvents.Event.MOVE_TO_FOREGROUND)
        // The log is emptied, so the check below sees only commands sent after the player came
        // forward.
        Device.resetShell()
        // waitUntilFinish holds through 24900 ms and is cleared by 25000 ms. Meanwhile the player
        // is in front, so no am start follows.
        Device.advance(24900)
        assertTrue(MdmService.waitUntilFinish)
        Device.advance(100)
        Device.settle()
        assertFalse(MdmService.waitUntilFinish)
        assertFalse(Device.shellLog().contains("am start"))

        // A STOP intent makes the service stop itself.
        controller.withIntent(Intent("STOP")).startCommand(0, 1)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
        // After destroy, settings coming forward again gets no am start within 2500 ms.
        usage.addEvent("com.android.settings", System.currentTimeMillis() - 400, UsageEvents.Event.MOVE_TO_FOREGROUND)
        Device.advance(2500)
        Device.settle()
        assertFalse(Device.shellLog().contains("am start"))
    }
}
