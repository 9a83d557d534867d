/*
 * Background worker that copies bullet images from stored widget config into PNG files in the app
 * cache. It exposes those files to home-screen launchers through FileProvider content URIs and
 * writes the URIs into the state of every placed tasks and events widget. doWork runs the steps in
 * a fixed order: it records device memory once, writes the images and builds a uid-to-URI map,
 * writes that map into each widget's state and redraws, and only then saves the bullets timestamp.
 * Any exception sends the whole job back to WorkManager, so a later run repeats every step.
 */
package com.belvilio.glance_widgets.tasks

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import o0.EventsGlanceWidget
import o0.TasksGlanceWidget
import o0.WidgetConfigRepository
import o0.cacheValidKey
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.regex.Pattern

@StabilityInferred(parameters = 0)
class BulletImageWorker(private val context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters) {

  override suspend fun doWork(): Result {
    // A missing ids array or timestamp throws here and takes the same retry path as any other
    // failure.
    return try {
      val ids =
          inputData.getStringArray("ids") ?: throw Exception("BulletImageWorker.doWork required param ids")
      val cacheValid = inputData.getBoolean("cacheValid", false)
      val timestamp =
          inputData.getString("bulletsUpdatedAtMillis")
              ?: throw Exception("BulletImageWorker.doWork required param bulletsUpdatedAtMillis")

      storeMemoryIfMissing()

      val uriDictionary = saveBulletImages(ids, cacheValid)
      updateAllWidgets(uriDictionary)

      // Saved last, so the timestamp only advances after every image write and widget update has
      // succeeded.
      WidgetConfigRepository.saveBulletsUpdatedAt(context, timestamp)

      Result.success()
    } catch (e: Exception) {
      // runAttemptCount starts at 0, so the job is retried up to ten times and fails on the run
      // where the count reaches 10.
      if (runAttemptCount < 10) {
        Result.retry()
      } else {
        Result.failure()
      }
    }
  }

  // Stores the device's total memory once, when no value has been saved yet
  private fun storeMemoryIfMissing() {
    val repository = WidgetConfigRepository
    // A stored 0 means memory was never measured; if /proc/meminfo can't be read, 0 is stored
    // again and the next run measures again.
    if (repository.memoryGb(context) == 0f) {
      val gb = totalMemoryGb()
      Log.d(TAG, "got $gb gb")
      repository.saveMemoryGb(context, gb.toFloat())
    }
  }

  private fun saveBulletImages(
      ids: Array<String>,
      cacheValid: Boolean
  ): Map<String, String> {
    val uriDictionary = mutableMapOf<String, String>()
    Log.d(TAG, "getBulletsUri ids=$ids cacheValid=$cacheValid")
    // A single uid without data aborts the loop, so no widget receives a partial map and the job
    // is retried.
    for (uid in ids) {
      val data = WidgetConfigRepository.bulletImageData(context, uid)
      if (data != null) {
        uriDictionary[uid] = saveImageData(data, uid, cacheValid)
      } else {
        throw Exception("BulletImageWorker.doWork bullet image data not found `$uid`")
      }
    }
    return uriDictionary
  }

  // Total RAM in GB, taken from the kB figure in the first line of /proc/meminfo
  private fun totalMemoryGb(): Double {
    val totalRamKb: Double =
        try {
          val reader = RandomAccessFile("/proc/meminfo", "r")
          val load = reader.readLine()
          val p = Pattern.compile("(\\d+)")
          val m = p.matcher(load)
          var value = ""
          // Keeps the last number found in the line; a first line such as "MemTotal: 8000000 kB"
          // yields 8000000.
          while (m.find()) {
            value = m.group(1)
          }
          reader.close()
          value.toDouble()
        } catch (ex: IOException) {
          ex.printStackTrace()
          0.0
        }
    // Divides by 1024 * 1024 to turn kB into GB, so 8000000 kB gives about 7.63.
    return totalRamKb / 1048576.0
  }

  private fun saveImageData(data: ByteArray, id: String, useCache: Boolean): String {
    Log.d(TAG, "saveImageData $id useCache=$useCache size=${data.size}")
    val file = bulletImageFile(id)
    val contentUri = createContentUri(file)
    // With a valid cache an existing file is reused unchanged; otherwise the bytes overwrite it.
    // The URI is built, and launchers are granted access, in both cases.
    if (file.exists() && useCache) {
      return contentUri.toString()
    } else {
      if (!file.exists()) {
        file.createNewFile()
      }
      file.outputStream().use { stream ->
        stream.write(data)
        stream.close()
      }
      return contentUri.toString()
    }
  }

  private fun bulletImageFile(uid: String): File = File(cacheFolder(), "$uid.png")

  private fun cacheFolder(): File = context.cacheDir

  private suspend fun updateAllWidgets(uriDictionary: Map<String, String>) {
    for (widget in widgets) {
      updateWidget(widget, uriDictionary)
    }
  }

  private suspend fun updateWidget(glanceWidget: GlanceAppWidget, uriDictionary: Map<String, String>) {
    val widgetIds =
        GlanceAppWidgetManager(context).getGlanceIds(glanceWidget::class.java)
    for (id in widgetIds) {
      for (entry in uriDictionary) {
        // Each bullet uid becomes a string key in the widget's state, holding that image's content
        // URI.
        updateAppWidgetState(context, id) { prefs -> prefs[stringPreferencesKey(entry.key)] = entry.value }
      }
      updateAppWidgetState(context, id) { prefs -> prefs[cacheValidKey()] = true }
    }
    // The redraw comes after the state writes so that the widgets render with the new URIs.
    glanceWidget.updateAll(context)
  }

  private fun createContentUri(file: File): Uri {
    val contentUri =
        FileProvider.getUriForFile(context, "com.belvilio.glance_widgets.fileprovider", file)

    // Use the PackageManager to query for launcher apps
    val intent = Intent(Intent.ACTION_MAIN)
    intent.addCategory(Intent.CATEGORY_HOME)
    val packageManager = context.packageManager
    val resolveInfoList =
        packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

    // Grant permission to all launcher apps
    for (resolveInfo in resolveInfoList) {
      val launcherName = resolveInfo?.activityInfo?.packageName
      Log.d(TAG, "contentUri=$contentUri launcherName=$launcherName")
      if (launcherName != null) {
        context.grantUriPermission(
            launcherName,
            contentUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
      }
    }
    return contentUri
  }

  companion object {
    val TAG: String = BulletImageWorker::class.java.simpleName
    val widgets = listOf(TasksGlanceWidget(), EventsGlanceWidget())
  }
}
