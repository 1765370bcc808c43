package com.garlevo.app.business.navi.entry

/**
 * 导航状态
 */
sealed class NaviState
