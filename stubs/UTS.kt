// Stand-in for the uni-app runtime's library io.dcloud.uts, which no registry serves: only the
// members that the plug-ins call, working through Android's own APIs. The host sets the activity.
package io.dcloud.uts

import android.app.Activity
import android.app.ActivityThread
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

annotation class JsonNotNull

open class UTSObject {
    override fun toString() = javaClass.declaredFields.joinToString(", ", "{", "}") {
        it.isAccessible = true
        "${it.name}=${it.get(this)}"
    }
}

open class UTSJSONObject : UTSObject()

open class UTSArray<E> : ArrayList<E>()

fun <E> utsArrayOf(vararg items: E) = UTSArray<E>().apply { addAll(items) }

abstract class UTSCallback {
    abstract fun invoke(vararg args: Any?): Any?
}

object UTSAndroid {
    var hostActivity: Activity? = null

    fun getAppContext(): Context? = ActivityThread.currentApplication()

    fun getUniActivity() = hostActivity

    fun checkSystemPermissionGranted(activity: Activity, permissions: UTSArray<String>) =
        permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    // Asks for the ones not held, then reports granted(allRight, held ones) and, when any is
    // missing, denied(doNotAskAgain, missing ones).
    fun requestSystemPermission(
        activity: Activity,
        permissions: UTSArray<String>,
        granted: (Boolean, UTSArray<String>) -> Unit,
        denied: (Boolean, UTSArray<String>) -> Unit,
    ) {
        val held = UTSArray<String>()
        val missing = UTSArray<String>()
        permissions.forEach { (if (checkSystemPermissionGranted(activity, utsArrayOf(it))) held else missing).add(it) }
        if (missing.isEmpty()) return granted(true, held)
        activity.requestPermissions(missing.toTypedArray(), 0)
        granted(false, held)
        denied(missing.any { !activity.shouldShowRequestPermissionRationale(it) }, missing)
    }

    fun gotoSystemPermissionActivity(activity: Activity, permissions: UTSArray<String>) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
    }
}

// The keys that a for-in loop walks: an array's indexes.
fun resolveUTSKeyIterator(array: ByteArray) = array.indices.iterator()

// Bitwise on whole numbers, a Byte by its signed value; arithmetic keeps whole numbers whole.
infix fun Number.and(other: Number): Number = toInt() and other.toInt()

infix fun Number.or(other: Number): Number = toInt() or other.toInt()

infix fun Number.shl(bits: Number): Number = toInt() shl bits.toInt()

private fun whole(a: Number, b: Number, op: (Long, Long) -> Long, real: (Double, Double) -> Double): Number =
    if (listOf(a, b).all { it is Int || it is Long || it is Short || it is Byte }) {
        op(a.toLong(), b.toLong()).let { if (it.toInt().toLong() == it) it.toInt() else it }
    } else real(a.toDouble(), b.toDouble())

operator fun Number.times(other: Number) = whole(this, other, Long::times, Double::times)

operator fun Number.minus(other: Number) = whole(this, other, Long::minus, Double::minus)
