/*
 * Decodes manufacturer data from IF_B7 advertisements into a weight reading and reports it with
 * code 1 through the replaceable callback.
 */
package uts.sdk.modules.lerugeUtsBluetooth

import android.annotation.SuppressLint
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import io.dcloud.uts.and
import io.dcloud.uts.minus
import io.dcloud.uts.or
import io.dcloud.uts.resolveUTSKeyIterator
import io.dcloud.uts.shl
import io.dcloud.uts.times

open class LeScanCallback(var callback: (res: ResJson) -> Unit): ScanCallback(){
    @SuppressLint("MissingPermission")
    override fun onScanResult(callbackType: Int, scanResult: ScanResult) {
        var name = scanResult.device.name
        var record = scanResult.scanRecord!!
        if (name == "IF_B7") {
            var manufacturerSpecificData = record.manufacturerSpecificData!!
            // Only the first manufacturer entry is read, and the indexes below need a payload of
            // at least 15 bytes.
            if (manufacturerSpecificData.size() > 0) {
                var byteRes = manufacturerSpecificData.valueAt(0)!!

                var hex: String = ""
                for ( i in resolveUTSKeyIterator(byteRes)) {
                    hex += String.format("%02X", byteRes[i])
                }

                // Unit is the low nibble of byte 14, and weight is bytes 10 and 11 read
                // big-endian, so 0x01, 0x2C gives 300.
                var unit: Number = byteRes[14].and(0x0F);
                var weight: Number = byteRes[10].and(0xFF).shl(8).or(byteRes[11].and(0xFF));
                // A nonzero byte 12 flips the sign: 300 becomes 300 - 600 = -300.
                if(byteRes[12].toInt() != 0){
                    weight = weight - 2 * weight ;
                }

                callback(ResJson(
                    1,
                    "success",
                    Info(
                        weight,
                        unit,
                        "IF_B7",
                        hex
                    )
                ))
            }
        }
    }
}
