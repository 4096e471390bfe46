package com.selleria.sclient.base

import com.selleria.sclient.Host
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    private val host = Host()
    private val activity = host.open()

    @After
    fun stop() = host.server.stop()

    /**
     * Turns a callback call into a blocking wait. The handler may run on any thread and puts its
     * answer in the queue; after 10 s with no answer this returns null, which the callers' !! turn
     * into a failure.
     */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T? {
        val answers = LinkedBlockingQueue<T>()
        call { answers.put(it) }
        return answers.poll(10, TimeUnit.SECONDS)
    }

    @Test
    fun loginIsAcceptedWithTheAgentIdAndRefusedForAWrongPassword() {
        val accepted = await { handler -> activity.login("demo", "demo123", handler) }!!
        assertEquals("14", accepted.get().obj().getString("agentid"))
        val refused = await { handler -> activity.login("demo", "wrong", handler) }!!
        assertEquals(401, refused.component2()!!.response.statusCode)
    }

    @Test
    fun areasArrive() {
        val areas: JSONArray = await { handler -> activity.getAreas(handler) }!!
        assertEquals("香港", areas.getJSONObject(0).getString("name"))
        assertEquals(2, areas.length())
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun dip2pxRoundsAtTheDensityAndVersionNameIsTheManifests() {
        // hdpi is a density of 1.5, so 10 dp gives 15 px.
        assertEquals(15, activity.dip2px(10))
        assertEquals("1.0.0", activity.versionName)
    }
}
