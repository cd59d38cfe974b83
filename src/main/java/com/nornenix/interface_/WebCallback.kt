package com.nornenix.interface_

import org.json.JSONObject

/** Receives the JSON of an NP API reply. */
interface WebCallback {
    fun WebCallback(jsonObject: JSONObject) {}
}
