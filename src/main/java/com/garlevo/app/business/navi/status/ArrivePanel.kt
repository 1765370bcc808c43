/*
 * Panel for the arrival step. A slide that is granted location permission posts to the arrive
 * endpoint. On success it records order status "5" and sends the arrive event, and its early
 * confirm button reads 提前就位.
 */
package com.garlevo.app.business.navi.status

import com.garlevo.app.business.navi.BaseMapActivity
import com.garlevo.app.business.navi.vm.AbsMapViewModel
import com.garlevo.app.utility.location.LocationHelper.requestLocationPermission
import io.reactivex.Observable

class ArrivePanel(
  activity: BaseMapActivity<*>,
  vm: AbsMapViewModel
) : BaseStatusPanel(activity, vm) {
  override val title = "我已就位"
  override val loadingText = "正在就位..."
  override val orderStatus: String = "5"
  override val weexEvent = "weex-driver-location-arrive"
  override val apiPath: String = "/ordernew/driver/arrive"
  override val earlyHint = "提前就位"

  override fun requestPermissions(): Observable<Boolean> = requestLocationPermission(mActivity, true)
}
