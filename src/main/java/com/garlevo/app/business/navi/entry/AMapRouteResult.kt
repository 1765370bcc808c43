package com.garlevo.app.business.navi.entry

import android.os.Parcelable
import com.amap.api.maps.model.LatLng
import com.amap.api.services.route.DriveRouteResult
import com.garlevo.app.business.navi.map.MapUtil
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * @Description 高德路线结果实体类处理对象
 */
@Parcelize
data class AMapRouteResult(
  val driveRouteResult: DriveRouteResult?,
) : Parcelable {
  @IgnoredOnParcel val pointList: ArrayList<LatLng> = arrayListOf()
  @IgnoredOnParcel var distance: Float = 0F
  @IgnoredOnParcel var duration: Float = 0F
  @IgnoredOnParcel var distanceStr: String = ""
  @IgnoredOnParcel var durationStr: String = ""

  /**
   * Sums only the first path's steps into distance and duration and collects their points; with
   * no result, path or steps, these stay zero and empty. They are worked out from the result on
   * each construction, so a copy or a parceled result does not add them twice.
   */
  init {
    driveRouteResult?.paths
      ?.firstOrNull()
      ?.steps
      ?.forEach {
        distance += it.distance
        duration += it.duration
        it.polyline.forEach { p -> pointList.add(LatLng(p.latitude, p.longitude)) }
      }
    // Truncated to whole units before formatting, e.g. 1234.9F formats as 1234.
    distanceStr = MapUtil.formatDistance(distance.toInt())
    durationStr = MapUtil.formatDuration(duration.toInt())
  }
}
