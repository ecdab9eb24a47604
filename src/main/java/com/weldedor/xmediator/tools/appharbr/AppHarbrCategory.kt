/*
 * Publishes one shared log Category, reachable as Category.appHarbr; every read returns the same
 * instance.
 */
@file:JvmName("AppHarbrAdQualityKt")

package com.weldedor.xmediator.tools.appharbr

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-APPHARBR")

val Category.Companion.appHarbr: Category get() = logCategory
