/*
 * Drives one order status step from the slide button on the map screen. bindPanel wires the button
 * and expands the bottom sheet with the current route details. A confirmed slide asks the subclass
 * for permissions and, only when they are granted, posts the subclass's apiPath with the order id
 * and the last location. Success stores the subclass's orderStatus in the view model and
 * broadcasts its event, while two error codes instead open a dialog that resends with status "2".
 */
package com.garlevo.app.business.navi.status

import android.view.View
import androidx.annotation.CallSuper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.garlevo.app.business.navi.BaseMapActivity
import com.garlevo.app.business.navi.control.MapExpandView
import com.garlevo.app.business.navi.control.SlideButton
import com.garlevo.app.business.navi.vm.AbsMapViewModel
import com.garlevo.app.business.orderservice.api.OrderApi
import com.garlevo.app.core.control.ktx.visible
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.extensions.CountdownUtils.disposeQuietly
import com.garlevo.app.extensions.filterTrue
import com.garlevo.app.util.dialog.DialogUtil
import com.garlevo.app.utility.location.LocationData
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.manager.lib.EventManager
import com.garlevo.app.utility.manager.lib.EventParams
import com.garlevo.app.utility.rx.CallbackEntityObserver
import com.garlevo.app.utility.rx.EntityCallbacks
import com.garlevo.app.utility.rx.ObserverLife
import com.tianmao.hlcd.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

abstract class BaseStatusPanel constructor(
  protected val mActivity: BaseMapActivity<*>,
  protected val vm: AbsMapViewModel
) {
  /**
   * Public and never set in this class; it is sent as is, possibly null, with each status request.
   */
  var location: LocationData? = null
  private val slideButton: SlideButton = mActivity.findViewById<SlideButton>(R.id.sb)
  private val expandView: MapExpandView = mActivity.findViewById<MapExpandView>(R.id.mev)
  private var disposableChange: Disposable? = null
  protected val bottomSheet: BottomSheetBehavior<MapExpandView> =
    BottomSheetBehavior.from(mActivity.findViewById<MapExpandView>(R.id.mev))

  /**
   * Must emit true to let the step go ahead; false is filtered out, so no request is made.
   */
  protected abstract fun requestPermissions(): Observable<Boolean>

  @CallSuper
  open fun bindPanel() {
    slideButton.setTextCenter(title)
    slideButton.setOnSlideListener(SlideListener(slideButton, this))
    expandView.visible()
    expandView.setData(vm.routeDetails.value)
    bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
  }

  private class SlideListener(
    private val slideButton: SlideButton,
    private val panel: BaseStatusPanel
  ) : SlideButton.OnSlideListener {
    override fun onConfirm() {
      // Reset first so the slider is usable again even when permission is refused and nothing else
      // follows.
      slideButton.reset()
      panel.requestPermissions()
        .filterTrue()
        .subscribe(object : ObserverLife<Boolean>(panel.mActivity) {
          override fun onNext(t: Boolean) {
            // The first attempt sends status "1"; the retry confirmed in the dialog sends "2".
            panel.changeOrderStatus("1")
          }
        })
    }
  }

  protected abstract val orderStatus: String
  protected abstract val loadingText: String
  protected abstract val title: String
  protected abstract val weexEvent: String
  protected abstract val apiPath: String
  protected abstract val earlyHint: String

  open fun disposeRequest() {
    disposeQuietly(disposableChange)
  }

  private fun changeOrderStatus(status: String) {
    LoggerTool.d("NAVI_INNER", "正在将订单状态修改为$orderStatus")
    val uid = vm.routeDetails.value?.orderId
    // Each new request disposes the previous one and keeps its own Disposable, so an older request
    // in flight is cancelled.
    OrderApi.uploadLocation(apiPath, uid, status, location)
      .doOnSubscribe { disposeQuietly(disposableChange); disposableChange = it }
      .subscribe(CallbackEntityObserver(EntityCallbacks<Empty>()
        .also {
          // On success the request is disposed and the new status is written into the route
          // details and pushed through updateRouteDetails. The event is then sent with the order
          // id read after that update and orderScene "2".
          it.successHandler = {
            disposeRequest()
            vm.routeDetails.value?.also { d ->
              d.orderStatus = orderStatus
              LoggerTool.d("NAVI_INNER", "订单状态修改成功")
              vm.updateRouteDetails(d)
            }
            EventManager.getInstance().sendEvent(weexEvent,
              EventParams.fromMap(mapOf("orderId" to vm.routeDetails.value?.orderId, "orderScene" to "2")))
          }
          // Returns true only for codes 100501 and 100502, after showing a confirm dialog whose
          // right button retries. Any other failure, including a null entity, is logged and
          // returns false.
          it.interceptor = { t: Entity<Empty>?, msg: String? ->
            if (t?.code == 100501 || t?.code == 100502) {
              LoggerTool.d("NAVI_INNER", "订单状态修改需二次确认")
              DialogUtil.showConfirmCancelDialog(
                mActivity, message = msg, leftBtnText = "点错了", rightBtnText = earlyHint,
                rightBtnClickListener = ConfirmClickListener(
                  this@BaseStatusPanel
                )
              )
              true
            } else {
              LoggerTool.e("NAVI_INNER", "订单状态修改请求失败")
              false
            }
          }
        },
        mActivity, loadingText, true))
  }

  private class ConfirmClickListener(private val panel: BaseStatusPanel) : View.OnClickListener {
    override fun onClick(v: View?) {
      panel.changeOrderStatus("2")
    }
  }
}
