/*
 * Result sent to callbacks: code 1 with data on success, 0 on failure.
 */
package uts.sdk.modules.lerugeUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ResJson (
    @JsonNotNull
    var code: Number,
    @JsonNotNull
    var msg: String,
    @JsonNotNull
    var data: Info,
):UTSObject(){}
