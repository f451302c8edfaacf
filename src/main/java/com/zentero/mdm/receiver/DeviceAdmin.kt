package com.zentero.mdm.receiver

import android.app.admin.DeviceAdminReceiver

/** The device admin that MainActivity asks the system to add and remove; its policies are in res/xml/device_admin. */
class DeviceAdmin : DeviceAdminReceiver()
