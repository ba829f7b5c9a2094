/*
 * JSON-side scan options whose lang startScanByJs copies into Params.
 */
package uts.sdk.modules.lerugeUtsBluetooth

import io.dcloud.uts.UTSJSONObject

open class ParamsJSONObject : UTSJSONObject() {
    lateinit var lang: String;
}
