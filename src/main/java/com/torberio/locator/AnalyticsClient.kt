/*
 * Sends one POST per call and returns without waiting. The token goes in a bearer Authorization
 * header, and the call is queued on OkHttp's own threads. The outcome is only logged under the tag
 * AnalyticsClient, with no retry. A response is closed once its status code is logged, which frees
 * its connection.
 */
package com.torberio.locator

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Posts analytics in the background and logs the outcome. The system property `analytics.url`,
 * when set, replaces the url the caller gives.
 */
class AnalyticsClient(private val client: OkHttpClient = OkHttpClient()) {

    fun send(url: String, token: String, body: RequestBody) {
        val request = Request.Builder()
            .url(System.getProperty("analytics.url") ?: url)
            .header("Authorization", "Bearer $token")
            .post(body)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "Analytics not sent", e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use { Log.i(TAG, "Analytics sent: ${it.code}") }
            }
        })
    }

    private companion object {
        const val TAG = "AnalyticsClient"
    }
}
