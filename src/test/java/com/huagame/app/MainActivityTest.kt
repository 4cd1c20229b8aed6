package com.huagame.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun eachChannelAnswersAndUnknownMethodsAreNotImplemented() {
        val app = startApp()
        assertEquals(true, app.call("app", "isAppInstalled", "packageName" to "com.huagame.app").value)
        assertEquals(true, app.call("download", "canNotify").value)
        assertEquals(false, app.call("device", "isRooted").value)
        for (channel in listOf("app", "download", "device")) {
            assertTrue(app.call(channel, "noSuchMethod").notImplemented)
        }
    }
}
