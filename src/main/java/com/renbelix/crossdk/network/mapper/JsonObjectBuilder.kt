/*
 * Builds one JSONObject from key-value pairs at construction and returns that same instance.
 */
package com.renbelix.crossdk.network.mapper

import org.json.JSONObject

internal class JsonObjectBuilder(vararg pairs: Pair<String, Any?>) {

    private val jsonObject: JSONObject = JSONObject()

    init {
        toJsonObject(pairs)
    }

    private fun toJsonObject(pairs: Array<out Pair<String, Any?>>) {
        for((key, value) in pairs){
            // A repeated key keeps its last value, and a null value removes the key.
            jsonObject.put(key, value)
        }
    }

    fun getJsonObject(): JSONObject {
        return jsonObject
    }

    override fun toString(): String{
        return jsonObject.toString()
    }
}
