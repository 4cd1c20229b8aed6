/*
 * Routes Flutter method-channel calls to Android platform work, picking one of three method groups
 * by the kind fixed at construction. Group 0 launches apps, installs APKs, checks whether a
 * package is installed, reads a package name from an APK file and finds a package by its visible
 * label. Group 1 drives DownloadForegroundService through start, update and stop intents, and
 * posts or cancels a separate paused-download notification. Any other kind reads a bundled JSON
 * asset and reports heap size, external storage size and whether su binaries exist. Most failures
 * come back as false, null, 0 or a message string rather than as channel errors, so the Dart side
 * must inspect returned values.
 */
package app.bridge

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import channels.DownloadChannelApi
import com.huagame.app.DownloadForegroundService
import com.huagame.app.MainActivity
import com.huagame.app.R
import compat.Api26Calls
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

/**
 * Only 0 and 1 are matched explicitly, so every other kind value serves the asset and device-info
 * methods; a method name sent to a handler of the wrong kind gets notImplemented even if another
 * group defines it.
 */
class FlutterNativeCallHandler(val activity: MainActivity, val kind: Int) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            0 -> when (call.method) {
                    "launchApp" -> {
                        val packageName = call.argument<String>("packageName")
                        Log.d("MainActivity", "接收到Flutter端启动应用请求，包名: $packageName")
                        
                        // A missing or empty package name answers false without touching the
                        // package manager.
                        if (packageName != null && packageName.isNotEmpty()) {
                            try {
                                // getLaunchIntentForPackage returns null when the package is not
                                // installed or has no launcher activity, and that case also
                                // answers false.
                                val intent = activity.packageManager.getLaunchIntentForPackage(packageName)
                                if (intent != null) {
                                    // The flag makes the target app open in its own task instead
                                    // of being stacked onto this activity's task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    activity.startActivity(intent)
                                    result.success(true)
                                } else {
                                    result.success(false)
                                }
                            } catch (e: Exception) {
                                Log.e("MainActivity", "启动应用失败: ${e.message}", e)
                                result.success(false)
                            }
                        } else {
                            result.success(false)
                        }
                    }
                    "installApk" -> {
                        val apkPath = call.argument<String>("apkPath")
                        val packageName = call.argument<String>("packageName")
                        
                        Log.d("MainActivity", "接收到Flutter端安装请求，APK路径: $apkPath, 包名: $packageName")
                        
                        // A missing or empty path is the only case here that replies with a
                        // channel error; every other outcome is a success carrying a string.
                        if (apkPath != null && apkPath.isNotEmpty()) {
                            // 记录待安装应用的包名（可能为空）
                            activity.pendingInstallPackageName = packageName
                            
                            Log.d("MainActivity", "准备安装APK，路径: $apkPath")
                            // installResult is either the literal "success" or the exception
                            // message, with a fixed fallback when the message is null. The caller
                            // therefore compares strings to tell success from failure.
                            val installResult = try {
                                // getUriForFile only works when the authority matches a
                                // FileProvider declared as "<package>.fileprovider" and the file
                                // lies under one of its configured paths. Otherwise it throws
                                // IllegalArgumentException, whose message becomes the reply.
                                val intent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                                    setDataAndType(
                                        FileProvider.getUriForFile(
                                            activity,
                                            "${activity.packageName}.fileprovider",
                                            File(apkPath)
                                        ),
                                        "application/vnd.android.package-archive"
                                    )
                                    // The installer reads the APK through the content URI, so it
                                    // needs this read grant.
                                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    // NEW_TASK is added only below Android 8.0; on newer versions
                                    // the installer opens in the current task.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    }
                                }
                                Log.d("MainActivity", "启动系统安装界面")
                                activity.startActivity(intent)
                                "success"
                            } catch (e: Exception) {
                                Log.e("MainActivity", "安装失败: ${e.message}", e)
                                e.message ?: "未知错误"
                            }
                            Log.d("MainActivity", "安装请求处理结果: $installResult")
                            result.success(installResult)
                        } else {
                            Log.e("MainActivity", "APK路径为空")
                            result.error("INVALID_PATH", "APK路径为空", null)
                        }
                    }
                    "isAppInstalled" -> {
                        val packageName = call.argument<String>("packageName")
                        if (packageName != null && packageName.isNotEmpty()) {
                            try {
                                // 尝试获取包信息，如果包不存在会抛出异常
                                activity.packageManager.getPackageInfo(packageName, 0)
                                result.success(true) // 应用已安装
                            } catch (e: PackageManager.NameNotFoundException) {
                                result.success(false) // 应用未安装
                            } catch (e: Exception) {
                                Log.e("MainActivity", "检查应用安装状态失败: ${e.message}", e)
                                result.success(false)
                            }
                        } else {
                            Log.e("MainActivity", "包名为空")
                            result.success(false)
                        }
                    }
                    "getPackageNameFromApk" -> {
                        val apkPath = call.argument<String>("apkPath")
                        Log.d("MainActivity", "接收到Flutter端解析APK包名请求，APK路径: $apkPath")
                        
                        if (apkPath != null && apkPath.isNotEmpty()) {
                            Log.d("MainActivity", "准备从APK中解析包名，路径: $apkPath")
                            val packageName = try {
                                // getPackageArchiveInfo parses the file at apkPath directly and
                                // returns null for an unreadable or non-APK file.
                                val packageInfo = activity.packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES)
                                // Pointing sourceDir and publicSourceDir at the archive lets label
                                // or icon loading resolve resources from the uninstalled APK.
                                val appInfo = packageInfo?.applicationInfo?.apply {
                                    sourceDir = apkPath
                                    publicSourceDir = apkPath
                                }
                                if (appInfo != null) {
                                    appInfo.packageName
                                } else {
                                    Log.e("MainActivity", "无法解析APK信息")
                                    null
                                }
                            } catch (e: Exception) {
                                Log.e("MainActivity", "解析APK包名失败: ${e.message}", e)
                                null
                            }
                            Log.d("MainActivity", "解析APK包名结果: $packageName")
                            // A null reply covers both an unparseable APK and an exception.
                            result.success(packageName)
                        } else {
                            Log.e("MainActivity", "APK路径为空")
                            result.error("INVALID_PATH", "APK路径为空", null)
                        }
                    }
                    "findPackageByAppName" -> {
                        val appName = call.argument<String>("appName")
                        Log.d("MainActivity", "接收到Flutter端按应用名查包名请求，应用名: $appName")
                        
                        // A null or blank name answers null without scanning installed apps.
                        if (appName != null && appName.isNotBlank()) {
                            val packageName = try {
                                val pm = activity.packageManager
                                val installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA)
                                // Example: the query " Hua Game" becomes "hua game" here and
                                // "huagame" on the next line.
                                val normalizedAppName = appName.trim().lowercase()
                                val compactAppName = normalizedAppName.replace(" ", "")
                                
                                // 先找精确匹配，没有时再逐个比较互相包含（模糊匹配）
                                val matchedApp = installedApps.find { appInfo ->
                                    appInfo.loadLabel(pm).toString().trim().lowercase().replace(" ", "") == compactAppName
                                } ?: installedApps.find { appInfo ->
                                    val label = appInfo.loadLabel(pm).toString().trim().lowercase()
                                    val labelNormalized = label.replace(" ", "")
                                    label == normalizedAppName || labelNormalized == compactAppName ||
                                    label.contains(normalizedAppName) ||
                                    normalizedAppName.contains(label) ||
                                    labelNormalized.contains(compactAppName) ||
                                    compactAppName.contains(labelNormalized)
                                }
                                matchedApp?.packageName
                            } catch (e: Exception) {
                                Log.e("MainActivity", "按应用名查包名失败: ${e.message}", e)
                                null
                            }
                            result.success(packageName)
                        } else {
                            result.success(null)
                        }
                    }
                    else -> result.notImplemented()
                }
            1 -> when (call.method) {
                    "start" -> {
                        // Missing title or content falls back to defaults. The progress extra is
                        // omitted entirely when absent, so the service can tell "no progress"
                        // apart from 0.
                        val title = call.argument<String>("title") ?: "正在下载"
                        val content = call.argument<String>("content") ?: "下载中"
                        val progress = call.argument<Int>("progress")
                        val intent = Intent(activity, DownloadForegroundService::class.java)
                        intent.action = "start"
                        intent.putExtra("title", title)
                        intent.putExtra("content", content)
                        if (progress != null) {
                            intent.putExtra("progress", progress)
                        }
                        // On Android 8.0 and later the service is started as a foreground service,
                        // which must call startForeground shortly after it starts or the system
                        // stops it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Api26Calls.startForegroundService(activity, intent)
                        } else {
                            activity.startService(intent)
                        }
                        result.success(true)
                    }
                    "update" -> {
                        val title = call.argument<String>("title") ?: "正在下载"
                        val content = call.argument<String>("content") ?: "下载中"
                        val progress = call.argument<Int>("progress")
                        val intent = Intent(activity, DownloadForegroundService::class.java)
                        intent.action = "update"
                        intent.putExtra("title", title)
                        intent.putExtra("content", content)
                        if (progress != null) {
                            intent.putExtra("progress", progress)
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Api26Calls.startForegroundService(activity, intent)
                        } else {
                            activity.startService(intent)
                        }
                        result.success(true)
                    }
                    "stop" -> {
                        val intent = Intent(activity, DownloadForegroundService::class.java)
                        intent.action = "stop"
                        // stopService ends the service directly, and the "stop" action set above
                        // is not delivered to onStartCommand.
                        activity.stopService(intent)
                        result.success(true)
                    }
                    "showPaused" -> {
                        val title = call.argument<String>("title") ?: "下载已暂停"
                        val content = call.argument<String>("content") ?: "点击继续下载"
                        val notificationHelper = NotificationManagerCompat.from(activity)
                        // The same id 1001 is used by cancelNotification, and posting again with
                        // it replaces the earlier paused notification.
                        val notificationId = 1001
                        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and
                        // hands it the "open_downloads" intent instead of creating a second
                        // instance.
                        val pauseIntent = Intent(activity, MainActivity::class.java).apply {
                            action = "open_downloads"
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        }
                        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
                        // FLAG_UPDATE_CURRENT refreshes the single request-code-0 PendingIntent
                        // when it already exists.
                        val pauseIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        val pausePendingIntent = PendingIntent.getActivity(
                            activity,
                            0,
                            pauseIntent,
                            pauseIntentFlags
                        )
                        // On Android 8.0 and later a notification posted to a channel that does
                        // not exist is not shown, so the download channel is created here only
                        // when findChannel reports none.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            if (DownloadChannelApi.findChannel(notificationManager) == null) {
                                DownloadChannelApi.prepareChannel()
                                val channel = DownloadChannelApi.newChannel()
                                DownloadChannelApi.configureChannel(channel)
                                notificationManager.createNotificationChannel(channel)
                            }
                        }
                        val builder = NotificationCompat.Builder(activity, DownloadChannelApi.CHANNEL_ID)
                        builder.setSmallIcon(R.drawable.ic_download)
                        builder.setContentTitle(title)
                        builder.setContentText(content)
                        // Not ongoing, so the user can swipe it away. Alerting once means
                        // reposting with id 1001 does not sound or vibrate again.
                        builder.setOngoing(false)
                        builder.setOnlyAlertOnce(true)
                        builder.setCategory(NotificationCompat.CATEGORY_SERVICE)
                        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        builder.setContentIntent(pausePendingIntent)
                        val notification = builder.build()
                        // It is posted with a null tag; cancelNotification must use the same null
                        // tag and id to remove it.
                        notificationHelper.notify(null, notificationId, notification)
                        result.success(true)
                    }
                    "cancelNotification" -> {
                        val notificationHelper = NotificationManagerCompat.from(activity)
                        val notificationId = 1001
                        // This removes only the paused notification with id 1001 and does not
                        // affect the foreground service's own notification.
                        notificationHelper.cancel(null, notificationId)
                        result.success(true)
                    }
                    "canNotify" -> {
                        val notificationHelper = NotificationManagerCompat.from(activity)
                        // The app-level switch is checked first. On Android 8.0 and later a
                        // download channel set to IMPORTANCE_NONE means the user blocked it, while
                        // a channel that does not exist yet leaves the answer true.
                        var canNotify = notificationHelper.areNotificationsEnabled()
                        // 检查通知渠道（Android 8.0+）
                        if (canNotify && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val channel = Api26Calls.getDownloadChannel(notificationHelper)
                            if (channel != null && channel.importance == NotificationManager.IMPORTANCE_NONE) {
                                canNotify = false
                            }
                        }
                        result.success(canNotify)
                    }
                    else -> result.notImplemented()
                }
            else -> when (call.method) {
                    "readAgentPack" -> {
                        // content stays null when the asset is missing or unreadable, so the
                        // caller receives null rather than an error.
                        var content: String? = null
                        try {
                            activity.assets.open("huagame/agent_pack.json").use { ins ->
                                content = ins.bufferedReader(Charsets.UTF_8).readText()
                            }
                        } catch (e: Exception) {
                            Log.d("MainActivity", "读取 asset 失败: huagame/agent_pack.json, ${e.message}")
                        }
                        result.success(content)
                    }
                    "runtimeTotalMemoryMb" -> {
                        // totalMemory is the heap currently reserved by this process's runtime,
                        // not the device RAM. Integer division truncates, so 268,435,456 bytes
                        // gives 256, and any failure leaves 0.
                        var mb = 0
                        try {
                            val runtime = Runtime.getRuntime()
                            val totalMem = runtime.totalMemory()
                            mb = (totalMem / 1024L / 1024L).toInt()
                        } catch (_: Exception) { }
                        result.success(mb)
                    }
                    "externalStorageTotalGb" -> {
                        var gb = 0
                        try {
                            // For example, a 4096-byte block size times 15,625,000 blocks gives
                            // 64,000,000,000 bytes, which truncates to 59 after dividing by 1024
                            // three times. Any failure answers 0.
                            val root = Environment.getExternalStorageDirectory().path
                            val stat = StatFs(root)
                            val blockSize = stat.blockSizeLong
                            val blockCount = stat.blockCountLong
                            val totalBytes = blockSize * blockCount
                            gb = (totalBytes / 1024L / 1024L / 1024L).toInt()
                        } catch (_: Exception) { }
                        result.success(gb)
                    }
                    "isRooted" -> {
                        var rooted = false
                        // The loop stops at the first su path that exists. File.exists also
                        // returns false when a path cannot be checked, so an unreadable location
                        // counts as absent.
                        for (path in listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/vendor/bin/su")) {
                            if (File(path).exists()) { rooted = true; break }
                        }
                        result.success(rooted)
                    }
                    else -> result.notImplemented()
                }
        }
    }
}
