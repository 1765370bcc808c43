/*
 * Panel for the begin service step. It reuses the base slide flow but needs location, microphone
 * and storage permission before it posts. On success it records order status "6".
 */
package com.garlevo.app.business.navi.status

import android.Manifest
import com.garlevo.app.business.navi.BaseMapActivity
import com.garlevo.app.business.navi.vm.AbsMapViewModel
import com.garlevo.app.common.permission.PermissionHelper
import com.garlevo.app.extensions.filterTrue
import com.garlevo.app.extensions.subscribeOnMain
import com.garlevo.app.utility.location.LocationHelper.requestLocationPermission
import io.reactivex.Observable

class BeginServicePanel(
  activity: BaseMapActivity<*>,
  vm: AbsMapViewModel
) : BaseStatusPanel(activity, vm) {
  override val title = "开始服务"
  override val loadingText = "正在开始服务..."
  override val orderStatus: String = "6"
  override val weexEvent = "weex-driver-location-start-service"
  override val apiPath: String = "/ordernew/driver/begin/service"
  override val earlyHint = "提前开始服务"

  /**
   * Permissions are asked in order, and each flatMap runs only after the previous one is granted.
   * Any refusal ends the chain without true, so no request is sent.
   */
  override fun requestPermissions(): Observable<Boolean> =
    requestLocationPermission(mActivity, true)
      .subscribeOnMain()
      .filterTrue()
      .flatMap(::requestAudioPermission)
      .filterTrue()
      .flatMap(::requestStoragePermission)
      .filterTrue()

  /**
   * The Boolean is ignored; the parameter only makes the function fit flatMap.
   */
  private fun requestStoragePermission(it: Boolean) =
    PermissionHelper.requestPermission(mActivity, null, Manifest.permission.WRITE_EXTERNAL_STORAGE)

  private fun requestAudioPermission(it: Boolean) =
    PermissionHelper.requestPermission(mActivity, null, Manifest.permission.RECORD_AUDIO)
}
