/*
 * Runs doRefreshEth for one asset inside withEthSync, as refreshPortfolio also does.
 */
package com.evbevan.app

internal suspend fun EvbevanCore.refreshEth(asset: String) = withEthSync { doRefreshEth(asset) }
