/*
 * Checks the permission and Bluetooth plug-in calls under Robolectric. Before every test, setUp
 * grants scan and connect but not location, sets a live host activity, and resets the module-level
 * manager, adapter and scanner with the adapter on. Results turns whatever each call passes to its
 * callback into comparable lists. The scan tests start a scan, feed advertisements through
 * Example.play, and then compare the collected readings.
 */
package com.torvilor.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanSettings
import android.content.Context
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.lerugePermission.*
import uts.sdk.modules.lerugeUtsBluetooth.*
import uts.sdk.modules.lerugePermission.ResJson as PermissionRes
import uts.sdk.modules.lerugeUtsBluetooth.ResJson as ScanRes

@RunWith(RobolectricTestRunner::class)
class PluginsTest {
    private val scan = "android.permission.BLUETOOTH_SCAN"
    private val location = "android.permission.ACCESS_FINE_LOCATION"
    private lateinit var activity: Activity

    /** Each callback's arguments, as lists. */
    class Results : UTSCallback() {
        /**
         * One list per callback argument, in arrival order across all calls to this collector.
         */
        val got = mutableListOf<List<Any>>()
        /**
         * A scan result becomes code, message, weight, unit, name and hex; any other argument is
         * cast to the permission result, so an unexpected type throws ClassCastException.
         */
        override fun invoke(vararg args: Any?) = args.forEach {
            got += if (it is ScanRes) it.run { listOf(code, msg, data.weight, data.unit, data.name, data.hex) }
            else (it as PermissionRes).run { listOf(granted, permissions) }
        }
    }

    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(scan, "android.permission.BLUETOOTH_CONNECT")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.hostActivity = activity
        manager = UTSAndroid.getAppContext()!!.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // Reassigned before every test, so a test that nulls the adapter or turns it off does not
        // carry over into the next one.
        adapter = manager.adapter
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        scanner = adapter!!.bluetoothLeScanner
    }

    /**
     * Starts a scan in the given language and returns the collector that receives its results.
     */
    private fun scan(lang: String) = Results().also { startScanByJs(ParamsJSONObject().apply { this.lang = lang }, it) }

    @Test
    fun checkSelfPermissionTellsWhetherItIsHeld() {
        // Scan is granted in setUp and location is not.
        assertEquals(listOf(true, false), listOf(checkSelfPermissionByJs(scan), checkSelfPermissionByJs(location)))
    }

    @Test
    fun requestPermissionsGivesTheGrantedOrTheMissingOnesOnce() {
        val all = Results().also { requestPermissionsByJs(Example.list(scan), it) }
        val some = Results().also { requestPermissionsByJs(Example.list("$scan,$location"), it) }
        // Each request must call back exactly once: when all are held it gives true with the
        // requested list, and when one is missing it gives false with just the missing location.
        assertEquals(listOf(listOf(true, listOf(scan)), listOf(false, listOf(location))), all.got + some.got)
    }

    @Test
    fun gotoSystemSettingOpensThisAppsSettings() {
        gotoSystemSettingByJs(null)
        val intent = shadowOf(activity).nextStartedActivity
        // Expects the app-details settings screen for this package, passed as a package: URI, even
        // when no permission list is given.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.torvilor.bluetooth", "${intent.action} ${intent.data}")
    }

    @Test
    fun scanLooksForTheScaleAndReportsEachReading() {
        val results = scan("en")
        // single() fails unless exactly one scan is running.
        val active = shadowOf(scanner).activeScans.single()
        assertEquals(listOf("IF_B7", ScanSettings.SCAN_MODE_LOW_LATENCY, ScanSettings.CALLBACK_TYPE_ALL_MATCHES),
            active.run { listOf(scanFilters().single().deviceName, scanSettings()!!.scanMode, scanSettings()!!.callbackType) })
        Example.play(listOf("IF_B7:00000000000000000000012C000021"))
        // Code 1 and success carry the weight and unit read from the payload, together with the
        // device name and the payload hex as advertised.
        assertEquals(listOf(listOf(1, "success", 300, 1, "IF_B7", "00000000000000000000012C000021")), results.got)
    }

    @Test
    fun readingsDecodeSignedWeightUnitAndHexAndOtherDevicesAreIgnored() {
        val results = scan("en")
        // play applies no filter, so the IF_B8 advertisement reaches the callback and has to be
        // dropped there; the IF_B7 reading is expected to give a negative weight and unit 5.
        Example.play(listOf("IF_B7:00000000000000000000812CFF00F5", "IF_B8:00000000000000000000012C000021"))
        assertEquals(listOf(listOf(1, "success", -33068, 5, "IF_B7", "00000000000000000000812CFF00F5")), results.got)
    }

    @Test
    fun noBluetoothOrBluetoothOffGivesCodeZeroInTheUsersLanguage() {
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF)
        // Adapter off, then no adapter, each tried in English and Chinese; the messages below
        // follow that order, and every other field keeps weight 0, unit 1 and an empty name and
        // hex.
        val off = scan("en").got + scan("zh-Hans").got
        adapter = null
        val none = scan("en").got + scan("zh-Hans").got
        val messages = listOf("Please turn on Bluetooth", "请打开蓝牙", "Bluetooth not supported", "不支持蓝牙")
        assertEquals(messages.map { listOf(0, it, 0, 1, "", "") }, off + none)
    }

    @Test
    fun stopScanEndsTheScanAndGivesItsFixedMessage() {
        scan("en")
        val stop = Results().also { stopScanByJs(it) }.got + shadowOf(scanner).activeScans.size
        // Stopping reports code 0 with a fixed Chinese message, whatever language the scan used,
        // and leaves no active scan.
        assertEquals(listOf(listOf(0, "安卓暂时不可以停止搜索", 0, 1, "", ""), 0), stop)
    }
}
