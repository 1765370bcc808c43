package com.garlevo.app.business.navi.entry

/**
 * 行程数据获取失败
 */
object RouteDataFailEvent : NaviState()
