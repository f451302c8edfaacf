/*
 * Carries the version string read from the response's android JSON field.
 */
package com.zentero.mdm.data.dto

import com.google.gson.annotations.SerializedName

data class GetLastVersionCodeDto(
    @SerializedName("android") val versionCode: String = "-1"
)
