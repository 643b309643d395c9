package app.steps.counter.listeners

import com.elverel.stepcount.R
import com.elverel.stepcount.activitys.MainActivity
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs off the main thread: reads the installed version and the store page's version, then asks
 * the activity to compare them.
 */
class BackgroundTask(private val activity: MainActivity) : Runnable {
    override fun run() {
        try {
            activity.currentVersion =
                activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val connection = URL(activity.getString(R.string.store_url)).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            try {
                val page = connection.inputStream.bufferedReader().use { it.readText() }
                // The store page shows the version as <span itemprop="softwareVersion">X</span>
                val match = Regex("itemprop=\"softwareVersion\">\\s*([^<]*?)\\s*<").find(page)
                activity.playStoreVersion = match?.groupValues?.get(1)
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        activity.checkForUpdate()
    }
}
