package com.torberio

import com.google.gson.Gson

/** The body of an analytics request: every reading session recorded so far. */
data class AnalyticsPayload(val read_duration: MutableList<ReadSession>) {
    /**
     * Gson takes the JSON keys from the property names, so the snake_case names must stay as they
     * are.
     */
    fun toJson(): String = Gson().toJson(this)
}

/**
 * One reading session as the server reads it; every field becomes a JSON key of the same name.
 */
data class ReadSession(
    val duration: Double,
    val item_id: Int,
    val item_type_id: Int,
    val read_mode: String,
    val pages: MutableList<Int>,
    val orientation: String,
    val client_id: Int,
    val client_version: String,
    val datetime: String,
    val device_id: String,
    val device_model: String,
    val os_version: String,
    val session_name: String,
    val user_id: Int
)
