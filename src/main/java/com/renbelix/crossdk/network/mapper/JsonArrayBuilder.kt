/*
 * Converts a list to an org.json JSONArray once at construction; getJsonArray returns that same
 * instance and toString serializes it.
 */
package com.renbelix.crossdk.network.mapper

import org.json.JSONArray

internal class JsonArrayBuilder(values: List<*>) {

    private lateinit var jsonArray: JSONArray

    init {
        toJsonArray(values)
    }

    private fun toJsonArray(values: List<*>) {
        jsonArray = JSONArray(values)
    }

    fun getJsonArray(): JSONArray {
        return jsonArray
    }

    override fun toString(): String {
        return jsonArray.toString()
    }
}
