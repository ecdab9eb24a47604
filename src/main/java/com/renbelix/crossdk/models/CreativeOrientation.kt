/*
 * Internal enum pairing each of two orientations with its lowercase string code.
 */
package com.renbelix.crossdk.models

internal enum class CreativeOrientation(val code: String) {
    PORTRAIT("portrait"), LANDSCAPE("landscape")
}
