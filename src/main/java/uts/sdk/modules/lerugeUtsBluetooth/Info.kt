/*
 * Holds one decoded scale reading: signed weight, unit code, device name and raw hex payload.
 */
package uts.sdk.modules.lerugeUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class Info (
    @JsonNotNull
    var weight: Number,
    @JsonNotNull
    var unit: Number,
    @JsonNotNull
    var name: String,
    @JsonNotNull
    var hex: String,
):UTSObject(){}
