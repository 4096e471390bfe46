/*
 * A base activity that gives subclasses preference storage, a dp-to-pixel conversion, the app's
 * version string and three HTTP calls to the service. The service address comes from the default
 * preferences on every request, so changing "API" takes effect on the next call. login and
 * getAreas return at once and pass results to their handlers from Fuel's callback. getIp blocks
 * until the response arrives.
 */
package com.selleria.sclient.base

import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.result.Result
import com.selleria.sclient.BuildConfig
import com.selleria.sclient.app.App
import org.json.JSONArray

open class BaseActivity : AppCompatActivity() {
    fun App() = application as App

    fun dip2px(dpValue: Int): Int {
        val displayMetrics = resources.displayMetrics
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (dpValue * displayMetrics.density + 0.5f).toInt()
    }

    val store: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(applicationContext)

    /** The service's base address, set under "API" in the preferences. */
    private val api: String
        get() = store.getString("API", null) ?: "https://api.service.example"

    fun login(user: String, passwd: String, handler: (Result<FuelJson, FuelError>) -> Unit) {
        val paramInput = mutableListOf("type" to "android", "name" to user, "passwd" to passwd)
        // The agentid parameter is sent only when the build's agent id is positive.
        if (BuildConfig.AGENT_USER_ID.toInt() > 0) {
            paramInput += "agentid" to BuildConfig.AGENT_USER_ID
        }
        "$api/ppp/client/login".httpGet(paramInput).responseJson { _, _, result ->
            handler(result)
        }
    }

    fun getAreas(handler: (JSONArray) -> Unit) {
        "$api/ppp/client/narea".httpGet().responseJson { _, _, result ->
            val (json, _) = result
            try {
                if (json != null) {
                    // array() throws when the body is not a JSON array, so the handler runs only
                    // for array responses.
                    handler(json.array())
                }
            } catch (e: Exception) {
                // a response that is not an array is ignored
            }
        }
    }

    suspend fun getIp(handler: (String, String) -> Unit) {
        // blocking request; the caller runs it off the main thread
        val (_, _, result) = "$api/ppp/client/ip".httpGet().responseJson()
        val (bytes, error) = result
        // Parsing goes ahead when there is no error or when a body is present.
        if (error == null || bytes != null) {
            try {
                val data = bytes?.obj()
                if (data != null) {
                    // getString throws if either key is missing, so the handler is called only
                    // when both are present.
                    val name = data.getString("name")
                    val ip = data.getString("ip")
                    handler(name, ip)
                }
            } catch (e: Exception) {
                // a malformed response is ignored
            }
        }
    }

    val versionName: String
        get() {
            try {
                val pi: PackageInfo = packageManager.getPackageInfo(packageName, 0)
                return pi.versionName
            } catch (e: Exception) {
            }
            // An empty string is returned when the package lookup throws.
            return ""
        }
}
