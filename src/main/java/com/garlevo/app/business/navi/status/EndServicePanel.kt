/*
 * Panel for the end service step. After location permission it posts to the end service endpoint,
 * then on success records order status "7" and sends the end service event. Its confirm dialog
 * button reads 确认结束服务.
 */
package com.garlevo.app.business.navi.status

import com.garlevo.app.business.navi.BaseMapActivity
import com.garlevo.app.business.navi.vm.AbsMapViewModel
import com.garlevo.app.utility.location.LocationHelper.requestLocationPermission
import io.reactivex.Observable

class EndServicePanel(
  activity: BaseMapActivity<*>,
  vm: AbsMapViewModel
) : BaseStatusPanel(activity, vm) {
  override val title = "结束服务"
  override val loadingText = "正在结束服务..."
  override val orderStatus: String = "7"
  override val weexEvent = "weex-driver-location-end-service"
  override val apiPath: String = "/ordernew/driver/end/service"
  override val earlyHint = "确认结束服务"

  override fun requestPermissions(): Observable<Boolean> = requestLocationPermission(mActivity, true)
}
