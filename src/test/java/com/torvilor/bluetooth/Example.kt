/*
 * Drives the permission and Bluetooth plug-in calls inside Robolectric's simulated Android, the
 * way a uni-app host would. It takes its inputs from system properties, falling back to defaults,
 * and prints each outcome. run grants permissions and sets the host activity the plug-ins read. It
 * then checks, requests and opens settings before scanning. play pushes fake advertisements to the
 * callbacks that startScanByJs registered, so it only has an effect between startScanByJs and
 * stopScanByJs.
 */
package com.torvilor.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.utsArrayOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.lerugePermission.*
import uts.sdk.modules.lerugeUtsBluetooth.*

/**
 * The start: plays the uni-app host under Robolectric. It hands the runtime an activity, calls
 * the ...ByJs functions with the input (-D properties) and prints what each gets. Not a test.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    companion object {
        /**
         * Splits on commas and drops blank pieces, so an empty input gives an empty array and
         * "a,,b" gives two items; spaces around an item are kept.
         */
        fun list(text: String) = utsArrayOf(*text.split(",").filter { it.isNotBlank() }.toTypedArray())

        /** An advertisement of a device of this name, with these manufacturer-specific bytes. */
        private fun advertisement(name: String, hex: String, index: Int): ScanResult {
            // Each pair of hex digits becomes one byte, so "812C" gives 0x81 and 0x2C; toByte
            // wraps values above 7F to negative bytes.
            val data = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            // One advertising structure: the length byte counts the 0xFF manufacturer-specific
            // type byte, the two company-id bytes and the payload, so 15 payload bytes give a
            // length of 18.
            val record = byteArrayOf((data.size + 3).toByte(), -1, -1, -1) + data
            // The position in the list sets the last address byte, so each ad in one play call
            // comes from its own device, e.g. index 1 gives 00:11:22:33:44:01.
            val device = manager.adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", index))
            shadowOf(device).setName(name)
            return ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0)
        }

        /** Plays the scale: hands each advertisement ("name:hex") to the scan callbacks registered. */
        fun play(ads: List<String>) = ads.forEachIndexed { i, ad ->
            val result = advertisement(ad.substringBefore(":"), ad.substringAfter(":"), i)
            // Calls each registered callback directly and synchronously, passing no scan filter,
            // so any filtering by name has to happen inside the callback.
            shadowOf(scanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        }
    }

    // A property set to an empty string counts as given and overrides the default.
    private fun input(name: String, default: String) = System.getProperty(name) ?: default

    private fun printer(job: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?) = println("$job -> ${args.joinToString()}")
    }

    @Test
    fun run() {
        val prefix = "android.permission."
        // Granted before the activity is built; the default holds scan and connect but not
        // location, so the default request below has one permission missing.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(*list(input("grant", "${prefix}BLUETOOTH_SCAN,${prefix}BLUETOOTH_CONNECT")).toTypedArray())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.hostActivity = activity

        val permission = input("check", "${prefix}BLUETOOTH_CONNECT")
        println("checkSelfPermission($permission) -> ${checkSelfPermissionByJs(permission)}")
        requestPermissionsByJs(list(input("request", "${prefix}BLUETOOTH_SCAN,${prefix}ACCESS_FINE_LOCATION")), printer("requestPermissions"))
        // With no settings property the call gets null rather than an empty list.
        gotoSystemSettingByJs(System.getProperty("settings")?.let { list(it) })
        val intent = shadowOf(activity).nextStartedActivity
        println("gotoSystemSetting -> ${intent.action} ${intent.data}")

        // Any value other than none or off turns the adapter on.
        when (input("bluetooth", "on")) {
            "none" -> adapter = null
            "off" -> shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF)
            else -> shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        }
        startScanByJs(ParamsJSONObject().apply { lang = input("lang", "en") }, printer("startScan"))
        val scale = "IF_B7:00000000000000000000012C000021;IF_B7:00000000000000000000812C010005"
        // Ads are separated by semicolons, each as name:hex; the default adds one under another
        // name after the two scale readings.
        play(input("ads", "$scale;OTHER:00000000000000000000012C000021").split(";"))
        stopScanByJs(printer("stopScan"))
        // Counts the scans the shadow scanner still holds after stopScanByJs.
        println("scans after stopScan -> ${shadowOf(scanner).activeScans.size}")
    }
}
