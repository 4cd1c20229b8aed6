package com.huagame.app

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppChannelTest {
    private val app = startApp()

    private fun install(packageName: String, label: String) {
        val info = PackageInfo()
        info.packageName = packageName
        info.applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        val packages = shadowOf(app.packageManager)
        packages.installPackage(info)
        val launcher = ComponentName(packageName, "$packageName.Main")
        packages.addActivityIfNotPresent(launcher)
        packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun launchAppStartsTheLaunchIntentInANewTask() {
        install("com.example.game", "My Game")
        assertEquals(true, app.call("app", "launchApp", "packageName" to "com.example.game").value)
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.example.game", started.component?.packageName)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(false, app.call("app", "launchApp", "packageName" to "com.example.missing").value)
        assertEquals(false, app.call("app", "launchApp", "packageName" to "").value)
    }

    @Test
    fun installApkHandsAContentUriToTheInstaller() {
        val apk = File(app.filesDir, "game.apk").apply { writeText("apk") }
        assertEquals("success", app.call("app", "installApk", "apkPath" to apk.path, "packageName" to "com.example.game").value)
        assertEquals("com.example.game", app.pendingInstallPackageName)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, started.action)
        assertEquals("content://com.huagame.app.fileprovider/files/game.apk", started.data.toString())
        assertEquals("application/vnd.android.package-archive", started.type)
        assertTrue(started.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        val outside = app.call("app", "installApk", "apkPath" to "/outside/game.apk").value as String
        assertTrue(outside, outside.contains("/outside/game.apk"))
        assertEquals("INVALID_PATH: APK路径为空", app.call("app", "installApk", "apkPath" to "").error)
    }

    @Test
    fun isAppInstalledTellsInstalledFromUnknown() {
        install("com.example.game", "My Game")
        assertEquals(true, app.call("app", "isAppInstalled", "packageName" to "com.example.game").value)
        assertEquals(false, app.call("app", "isAppInstalled", "packageName" to "com.example.missing").value)
    }

    @Test
    fun getPackageNameFromApkReadsTheArchive() {
        assertEquals("com.huagame.app", app.call("app", "getPackageNameFromApk", "apkPath" to "target/app.apk").value)
        val text = File(app.cacheDir, "note.apk").apply { writeText("not an apk") }
        assertNull(app.call("app", "getPackageNameFromApk", "apkPath" to text.path).value)
        assertEquals("INVALID_PATH: APK路径为空", app.call("app", "getPackageNameFromApk", "apkPath" to "").error)
    }

    @Test
    fun findPackageByAppNameMatchesLabelsLoosely() {
        install("com.example.chess", "Chess Club")
        install("com.example.game", "My Game")
        assertEquals("com.example.game", app.call("app", "findPackageByAppName", "appName" to " MYGAME ").value)
        install("com.example.puzzle", "Chess")
        assertEquals("com.example.puzzle", app.call("app", "findPackageByAppName", "appName" to "chess").value)
        assertNull(app.call("app", "findPackageByAppName", "appName" to "Racing").value)
        assertNull(app.call("app", "findPackageByAppName", "appName" to "  ").value)
    }
}
