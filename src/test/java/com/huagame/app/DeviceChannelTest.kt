package com.huagame.app

import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class DeviceChannelTest {
    private val app = startApp()

    @Test
    fun readAgentPackAnswersTheAssetText() {
        assertEquals("{}\n", app.call("device", "readAgentPack").value)
    }

    @Test
    fun runtimeTotalMemoryMbIsThisProcessHeap() {
        val mb = app.call("device", "runtimeTotalMemoryMb").value as Int
        assertTrue("$mb", mb > 0 && mb <= Runtime.getRuntime().maxMemory() / 1024 / 1024)
    }

    @Test
    fun externalStorageTotalGbTruncatesBinaryGigabytes() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 31_250_000, 0, 0)
        assertEquals(119, app.call("device", "externalStorageTotalGb").value)
    }

    @Test
    fun isRootedIsFalseWithoutSu() {
        assertEquals(false, app.call("device", "isRooted").value)
    }
}
