/*
 * Refreshes widget bullet images in the background. For each requested id it reads stored image
 * bytes, writes them to the app cache as a PNG and makes a FileProvider content URI that every
 * home launcher may read. It then writes each id-to-URI pair into the Glance state of every
 * instance of both widgets, marks their cache valid and re-renders them. The updated-at time is
 * saved only after all of this succeeds. The total-memory reading is recorded once, before any
 * images are loaded.
 */
package com.belvilio.bulletjournal.glance.tasks

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.PreferencesKeys
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.util.regex.Pattern
import widgets.BulletStorage
import widgets.BulletsGlanceWidget
import widgets.CacheValidKeys
import widgets.TasksGlanceWidget

class BulletImageWorker(
    private val context: Context,
    workerParameters: WorkerParameters,
) : CoroutineWorker(context, workerParameters) {
    /**
     * A stored value of 0f counts as "not yet recorded", so /proc/meminfo is read only while
     * nothing non-zero has been saved; a failed read stores 0 again and is retried on the next
     * run.
     */
    private fun recordTotalMemory() {
        val memoryGb = BulletStorage.getRecordedMemoryGb(context)
        if (memoryGb != 0f) {
            return
        }
        val newMemoryGb = readTotalMemoryGb()
        Log.i(TAG, "got $newMemoryGb gb")
        BulletStorage.saveRecordedMemoryGb(context, newMemoryGb.toFloat())
    }

    /**
     * Read and persistable permission goes to the package of each activity that answers
     * ACTION_MAIN with CATEGORY_HOME, so whichever launcher hosts the widget can open the image;
     * null entries or package names are skipped.
     */
    private fun createLauncherContentUri(file: File): Uri {
        val contentUri = FileProvider.getUriForFile(
            context, "com.belvilio.bulletjournal.fileprovider", file
        )
        val mainIntent = Intent(Intent.ACTION_MAIN)
        mainIntent.addCategory(Intent.CATEGORY_HOME)
        val pm: PackageManager = context.packageManager
        val list: List<ResolveInfo?> = pm.queryIntentActivities(
            mainIntent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        for (info in list) {
            val launcherName = info?.activityInfo?.packageName
            Log.d(TAG, "contentUri=${contentUri} launcherName=${launcherName}")

            if (launcherName != null) {
                context.grantUriPermission(
                    launcherName, contentUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                )
            }
        }

        return contentUri
    }


    override suspend fun doWork(): Result {
        try {
            // A missing ids array or updated-at string throws, and the catch below turns that into
            // a retry like any other failure; cacheValid defaults to false, which forces every
            // image to be rewritten.
            val ids =
                inputData.getStringArray("ids")
                    ?: throw Exception("BulletImageWorker.doWork required param ids")
            val cacheValid = inputData.getBoolean("cacheValid", false)
            val bulletsUpdatedAtMillis = (inputData.getString("bulletsUpdatedAtMillis")
                ?: throw Exception("BulletImageWorker.doWork required param bulletsUpdatedAtMillis"))
            recordTotalMemory()
            val bulletsUri = loadBulletImages(ids, cacheValid)
            updateAllWidgets(bulletsUri)
            // Saving the timestamp last means a run that throws earlier leaves the previous value
            // in place.
            BulletStorage.saveBulletsUpdatedAt(context, bulletsUpdatedAtMillis)
            return Result.success()
        } catch (e: Exception) {
            // runAttemptCount starts at 0, so runs 0 through 9 ask for a retry and the run with
            // count 10 gives up with failure.
            if (runAttemptCount < 10) {
                return Result.retry()
            } else {
                return Result.failure()
            }
        }
    }

    /**
     * Returns id to content URI string; a single id without stored image data throws and aborts
     * the whole batch, so no widget is updated.
     */
    private fun loadBulletImages(ids: Array<String>, cacheValid: Boolean): Map<String, String> {
        val uris = mutableMapOf<String, String>()
        Log.i(TAG, "getBulletsUri ids=${ids} cacheValid=${cacheValid}")
        ids.forEach {
            val imageData = BulletStorage.getBulletImageData(context, it)
                ?: throw Exception("BulletImageWorker.doWork bullet image data not found `$it`")

            uris[it] = saveBulletImage(imageData, it, cacheValid)
        }

        return uris
    }

    // Takes the last number on the first line of /proc/meminfo (kB) and converts it to GB
    private fun readTotalMemoryGb(): Double {
        try {
            val reader = RandomAccessFile("/proc/meminfo", "r")
            val line = reader.readLine()
            val matcher = Pattern.compile("(\\d+)").matcher(line)
            var memory = ""
            while (matcher.find()) {
                memory = matcher.group(1)
            }
            reader.close()
            // For a first line "MemTotal: 8048576 kB" the last number is 8048576, and 8048576 /
            // 1048576 gives about 7.68 GB.
            return memory!!.toDouble() / (1024 * 1024)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return 0.0
    }

    private fun saveBulletImage(
        imageData: ByteArray,
        messageId: String,
        cacheValid: Boolean
    ): String {
        Log.i(
            TAG,
            "saveImageData ${messageId} useCache=${cacheValid} size=${imageData.size}"
        )
        val file = getBulletImageFile(messageId)
        val contentUri = createLauncherContentUri(file)

        // An existing file is reused only when the caller vouches for the cache; otherwise
        // FileOutputStream truncates it and the new bytes replace the old ones.
        if (file.exists() && cacheValid) {
            return contentUri.toString()
        }

        if (!file.exists()) {
            file.createNewFile()
        }

        val out = FileOutputStream(file)
        out.use {
            out.write(imageData)
            out.close()
        }
        return contentUri.toString()
    }

    private val imageCacheDir: File
        get() {
            val imageCacheDir = context.cacheDir
            return imageCacheDir
        }

    private suspend fun updateAllWidgets(bulletsUris: Map<String, String>) {
        widgets.forEach {
            updateWidget(it, bulletsUris)
        }
    }

    private suspend fun updateWidget(
        widget: GlanceAppWidget,
        bulletsUris: Map<String, String>
    ) {
        // Every instance of the widget class gets each id as its own string preference key, and
        // then the cache-valid flag; updateAll re-renders only after all state writes are done.
        GlanceAppWidgetManager(context).getGlanceIds(
            widget.javaClass
        ).forEach { glanceId ->
            bulletsUris.forEach { bulletUri ->
                updateAppWidgetState(context, glanceId) { prefs ->
                    prefs[PreferencesKeys.stringKey(bulletUri.key)] = bulletUri.value
                }
            }

            updateAppWidgetState(context, glanceId) { prefs ->
                prefs[CacheValidKeys.key()] = true
            }
        }

        widget.updateAll(context)
    }

    private fun getBulletImageFile(messageId: String): File {
        // The file name depends only on the id, so the same id always maps to the same cache file
        // and its URI.
        return File(imageCacheDir, "$messageId.png")
    }

    companion object {
        private val TAG = BulletImageWorker::class.java.simpleName
        /**
         * Both widget types get the same bullet URIs, in the order they appear here.
         */
        val widgets = listOf(TasksGlanceWidget(), BulletsGlanceWidget())
    }
}
