package com.garlevo.app.business.navi.entry

import android.os.Parcelable
import com.amap.api.maps.model.LatLng
import com.amap.api.services.route.DriveRouteResult
import com.garlevo.app.business.navi.map.MapUtil
import kotlinx.parcelize.Parcelize

/**
 * @Description 高德路线结果实体类处理对象
 */
@Parcelize
data class AMapRouteResult(
  val driveRouteResult: DriveRouteResult?,
  val pointList: ArrayList<LatLng> = arrayListOf(),
  var distance: Float = 0F,
  var duration: Float = 0F,
  var distanceStr: String = "",
  var durationStr: String = "",
) : Parcelable {
  /**
   * Sums only the first path's steps onto the given distance and duration and appends their
   * points; with no result, path or steps, these stay unchanged.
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
