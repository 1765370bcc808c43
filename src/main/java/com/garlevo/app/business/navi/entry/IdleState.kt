/*
 * Marks navigation as idle, a NaviState singleton with no data.
 */
package com.garlevo.app.business.navi.entry

object IdleState : NaviState()
