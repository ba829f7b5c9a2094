package uts.sdk.modules.lerugePermission

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * Granted is true with the granted permissions, and false with the denied ones.
 */
open class ResJson (
    @JsonNotNull
    var granted: Boolean,
    @JsonNotNull
    var permissions: UTSArray<String>,
):UTSObject(){}
