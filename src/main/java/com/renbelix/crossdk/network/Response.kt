/*
 * Holds an HTTP response's raw body, status, message and headers, and decodes the body as text or
 * JSON.
 */
package com.renbelix.crossdk.network

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

public class Response(private val data: ByteArray, public val status: Int, public val message: String, public val respHeaders: Map<String?, List<String?>?>) {

    @Throws(JSONException::class)
    public fun asJSONArray(): JSONArray {
        val s = asString()
        // An empty body gives an empty array instead of a JSONException, but malformed text still
        // throws.
        return if (s.isEmpty()) JSONArray() else JSONArray(s)
    }

    @Throws(JSONException::class)
    public fun asJSONObject(): JSONObject {
        val s = asString()
        return if (s.isEmpty()) JSONObject() else JSONObject(s)
    }

    public val isSuccessful: Boolean
        get() = status >= status_200 && status <= status_299

    public fun asString(): String {
        return HttpUtils.asString(data)
    }

    public fun log(): String {
        // For status 404 with body x, this gives status:404 response:x.
        return "status:$status response:" + asString()
    }

    companion object {

        public const val status_200: Int = 200
        public const val status_204: Int = 204
        public const val status_299: Int = 299
        public const val status_401: Int = 401
        public const val status_403: Int = 403
    }

}
