/*
 * Public enum of three creative kinds, each mapped to a string code.
 */
package com.renbelix.crossdk.models

enum class CreativeType(val code: String) {
    NATIVE("native_banner"),
    MID_SIZE("midsize"),
    INTERSTITIAL("interstitial")
}
