package com.renbelix.crossdk.views.position

/**
 * Where a banner sits: at the normal bottom margin, or raised above it.
 */
enum class CrossDKPosition {
    BOTTOM, BOTTOM_RAISED
}
