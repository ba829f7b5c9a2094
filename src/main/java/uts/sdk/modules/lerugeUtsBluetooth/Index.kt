/*
 * Scans for BLE advertisements from devices named IF_B7 and passes each decoded reading to the
 * caller's callback. The Bluetooth manager, adapter, scanner and one shared LeScanCallback are
 * file-level state, created when the file is first accessed. startScan swaps the callback on that
 * shared object before starting, so stopScan stops the same scan. Failures are reported through
 * the callback with code 0 and a placeholder Info instead of being thrown.
 */
package uts.sdk.modules.lerugeUtsBluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback

// 调用原生API
@SuppressLint("MissingPermission")
var manager = UTSAndroid.getAppContext()!!.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
var adapter: BluetoothAdapter? = manager.adapter
// 设备不支持蓝牙或蓝牙未打开时为空
var scanner: BluetoothLeScanner? = adapter?.bluetoothLeScanner
// 扫描回调：停止扫描时须传入开始扫描时的同一个
var leScanCallback = LeScanCallback {}

@SuppressLint("MissingPermission")
fun startScan(params: Params, callback: (res: ResJson) -> Unit) {
    // 判断语言
    var notSupportedTips: String
    var turnOnTips: String
    // Only the exact value zh-Hans selects Chinese messages; any other lang, including an empty
    // one, gets English.
    if (params.lang != "zh-Hans") { // 英文
        notSupportedTips = "Bluetooth not supported"
        turnOnTips = "Please turn on Bluetooth"
    } else {
        notSupportedTips = "不支持蓝牙"
        turnOnTips = "请打开蓝牙"
    }

    // 判断
    if(adapter == null){
        // 不支持蓝牙设备
        callback(ResJson(0, notSupportedTips, Info(0, 1, "", "")))
        return
    }
    // 判断蓝牙是否打开
    if(adapter!!.state != BluetoothAdapter.STATE_ON){
        // 没有打开蓝牙
        callback(ResJson(0, turnOnTips, Info(0, 1, "", "")))
        return
    }

    // 筛选参数
    var filters = ArrayList<ScanFilter>()
    var filterBuilder = ScanFilter.Builder()
    filterBuilder.setDeviceName("IF_B7")
    filters.add(filterBuilder.build())

    // 设置扫描模式
    var settings = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
        .build()

    // 蓝牙关闭时取到的扫描器为空，打开后需重新获取
    scanner = adapter!!.bluetoothLeScanner

    // 开始扫描
    leScanCallback.callback = callback
    scanner?.startScan(filters, settings, leScanCallback)
}

@SuppressLint("MissingPermission")
fun stopScan(callback: (res: ResJson) -> Unit) {
    scanner?.stopScan(leScanCallback)
    callback(ResJson(0, "安卓暂时不可以停止搜索", Info(0, 1, "", "")))
}

/**
 * Only lang is copied from the JSON object.
 */
fun startScanByJs(params: ParamsJSONObject, callback: UTSCallback) {
    startScan(
        Params(
            params.lang
        )
    ) { res -> callback.invoke(res) }
}

fun stopScanByJs(callback: UTSCallback) {
    stopScan { res -> callback.invoke(res) }
}
