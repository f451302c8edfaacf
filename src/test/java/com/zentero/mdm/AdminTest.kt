/*
 * Robolectric tests of the device-admin buttons of MainActivity. Activating sends
 * ACTION_ADD_DEVICE_ADMIN, and the view model's device-owner state follows the answer. Disabling
 * removes an active admin. Manual update shows a warning toast only while no admin is active. Each
 * test starts with player 7 installed and a server that also reports 7, so the launch check finds
 * nothing to update.
 */
package com.zentero.mdm

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.zentero.mdm.receiver.DeviceAdmin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.MdmServer

/** The device admin buttons and the manual-update warning, on an unrooted device. */
@RunWith(RobolectricTestRunner::class)
class AdminTest {
    private lateinit var server: MdmServer
    private lateinit var activity: MainActivity
    /**
     * Built anew on each read; it is the component that both the request's extra and the policy
     * manager's checks are compared with.
     */
    private val admin get() = ComponentName(Device.app, DeviceAdmin::class.java)
    private val policies get() = Device.app.getSystemService(DevicePolicyManager::class.java)!!

    @Before
    fun launch() {
        // Equal versions on device and server keep the launch from starting an update that would
        // cover the buttons.
        Device.installPlayer(7)
        server = Device.startServer("7")
        activity = Device.launch().get()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Reads the private _deviceOwnerState by reflection; the provider returns the same view model
     * the activity holds, since both use the activity's store. The looper is settled first, so an
     * answer just delivered has been posted before the value is read.
     */
    @Suppress("UNCHECKED_CAST")
    private fun deviceOwnerState(): Boolean? {
        val viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        val state = MainViewModel::class.java.getDeclaredField("_deviceOwnerState").apply { isAccessible = true }
        Device.settle()
        return (state.get(viewModel) as MutableLiveData<Boolean>).value
    }

    @Test
    fun activateAsksTheSystemToAddTheAdminAndKeepsItsAnswer() {
        val activate = activity.findViewById<View>(R.id.activateDeviceOwnerBtn)!!
        activate.performClick()
        // Takes the request that the click started, so a second click must be read again.
        val request = shadowOf(activity).nextStartedActivityForResult

        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.action)
        assertEquals(admin, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ComponentName::class.java))
        assertEquals(activity.getString(R.string.device_owner_explanation),
            request.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION))
        // A cancelled answer leaves the state unset, so null is expected rather than false.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertNull(deviceOwnerState())
        activate.performClick()
        // The second click starts a new request, and OK turns the state to true.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals(true, deviceOwnerState())
    }

    @Test
    fun disableRemovesTheAdmin() {
        // The admin is made active first, so disabling has something to remove.
        shadowOf(policies).setActiveAdmin(admin)
        activity.findViewById<View>(R.id.disableDeviceOwnerBtn)!!.performClick()

        assertFalse(policies.isAdminActive(admin))
    }

    @Test
    fun manualUpdateWarnsOnlyWithoutAdminOrRoot() {
        val manualUpdate = activity.findViewById<View>(R.id.manualUpdateBtn)!!
        manualUpdate.performClick()
        assertEquals(activity.getString(R.string.enable_device_owner_warn), ShadowToast.getTextOfLatestToast())

        // The toast record is cleared, so the count below covers only the second click.
        ShadowToast.reset()
        shadowOf(policies).setActiveAdmin(admin)
        manualUpdate.performClick()
        // With an active admin the click shows no toast at all.
        assertTrue(ShadowToast.shownToastCount() == 0)
    }
}
