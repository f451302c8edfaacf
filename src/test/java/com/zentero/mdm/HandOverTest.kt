/*
 * Robolectric tests without su. A completed install session and SecondaryActivity both start the
 * player's StartActivity. BOOT_COMPLETED starts MdmService. AppChecker names the last app moved to
 * the foreground.
 */
package com.zentero.mdm

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import com.weldetor.fgchecker.AppChecker
import com.zentero.mdm.Device.runUntil
import com.zentero.mdm.receiver.MdmService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Handing over to the player and keeping it in front, on an unrooted device. */
@RunWith(RobolectricTestRunner::class)
class HandOverTest {
    /**
     * Steps the looper 50 ms per 10 ms of sleep and requires exactly one started activity.
     */
    private fun waitForStartedActivity(): Intent = Device.waitForStartedActivities(clockStep = 50).single()

    @Test
    fun installSessionCompletionStartsThePlayerWithANullReply() {
        Device.installPlayer(6)
        val server = Device.startServer("7")
        Device.launch { putExtra("UPDATE_URL", server.apkUrl()) }
        // The commit comes first, and the activity start follows it.
        runUntil { Device.committedSender() != null }
        val started = waitForStartedActivity()
        // This class has no teardown, so the test stops its own server.
        server.stop()

        assertEquals("com.zentero.player.presentation.StartActivity", started.component!!.className)
        // Without root the reply carries the literal "Null".
        assertEquals("Null", started.getStringExtra("UPGRADE_APK_REPLY"))
    }

    @Test
    fun secondaryScreenWithoutRootStartsThePlayer() {
        // No su answers here, so the screen goes straight to the player.
        Robolectric.buildActivity(SecondaryActivity::class.java).setup()

        assertEquals("com.zentero.player.presentation.StartActivity", waitForStartedActivity().component!!.className)
    }

    @Test
    fun bootCompletedStartsTheService() {
        // settle gives the receiver time to run before the started service is read.
        Device.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        Device.settle()

        assertEquals(MdmService::class.java.name, shadowOf(Device.app).nextStartedService.component!!.className)
    }

    @Test
    fun appCheckerTellsTheLastAppMovedToTheForeground() {
        val usage = shadowOf(Device.app.getSystemService(UsageStatsManager::class.java)!!)
        val now = System.currentTimeMillis()
        // Player forward at −3 s, settings at −2 s, player back at −1 s. The background move does
        // not count, so settings, the latest app moved forward, is expected.
        usage.addEvent(Device.PLAYER, now - 3000, UsageEvents.Event.MOVE_TO_FOREGROUND)
        usage.addEvent("com.android.settings", now - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND)
        usage.addEvent(Device.PLAYER, now - 1000, UsageEvents.Event.MOVE_TO_BACKGROUND)

        assertEquals("com.android.settings", AppChecker().getForegroundApp(Device.app))
    }
}
