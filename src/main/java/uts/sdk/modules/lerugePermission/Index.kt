/*
 * Checks, requests and opens the settings page for Android runtime permissions through UTSAndroid,
 * always against the current uni activity. The ByJs variants forward to these functions, wrapping
 * the result callback in a UTSCallback so JavaScript receives the same ResJson.
 */
package uts.sdk.modules.lerugePermission

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.utsArrayOf

fun checkSelfPermission(permission: String): Boolean {
  return UTSAndroid.checkSystemPermissionGranted(
    UTSAndroid.getUniActivity()!!,
    utsArrayOf(permission)
  );
}

fun requestPermissions(
  permissionArr: UTSArray<String>,
  success: (res: ResJson) -> Unit,
) {
  // success is called with true and the granted list only when the grant callback reports
  // everything granted; a denial calls it with false and the denied list, and the doNotAskAgain
  // flag is ignored.
  UTSAndroid.requestSystemPermission(
    UTSAndroid.getUniActivity()!!,
    permissionArr,
    { allRight, grantedList ->
      if (allRight) {
        /* 该回调方法可获取用户已同意的权限列表 */
        success(ResJson(true, grantedList));
      }
    },
    { doNotAskAgain, deniedList ->
      /* 部分权限被拒绝的回调函数 */
      success(ResJson(false, deniedList));
    }
  )
}

fun gotoSystemSetting(permissionArr: UTSArray<String>?) {
  var permissions = permissionArr
  // A null list opens settings for the external storage write permission.
  if (permissions == null) {
    permissions = utsArrayOf(
      "android.permission.WRITE_EXTERNAL_STORAGE"
    )
  }
  return UTSAndroid.gotoSystemPermissionActivity(
    UTSAndroid.getUniActivity()!!,
    permissions
  );
}

fun checkSelfPermissionByJs(permission: String): Boolean {
  return checkSelfPermission(permission)
}

fun requestPermissionsByJs(permissionArr: UTSArray<String>, success: UTSCallback) {
  return requestPermissions(permissionArr) { res -> 
    success.invoke(res)
   }
}

fun gotoSystemSettingByJs(permissionArr: UTSArray<String>?) {
  return gotoSystemSetting(permissionArr)
}
