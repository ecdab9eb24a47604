package com.drabenex.xmediator.mediation.yandex

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-YANDEX")

/**
 * Shares one log category so every Yandex log line carries the NW-YANDEX tag.
 */
val Category.Companion.yandex: Category get() = logCategory
