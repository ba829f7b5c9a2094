/*
 * Typed scan options; lang picks the message language in startScan.
 */
package uts.sdk.modules.lerugeUtsBluetooth

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class Params (
    @JsonNotNull
    var lang: String,
):UTSObject(){}
