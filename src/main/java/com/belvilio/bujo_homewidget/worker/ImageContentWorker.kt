/*
 * Runs as a WorkManager task that turns image file paths into content URIs that home-screen apps
 * can read. doWork reads a JSON string under the key "workInput" and decodes it into
 * CreateContentUriInput. It maps each ImageSource to a FileProvider URI and grants read access on
 * that URI to every package that answers the home intent. It returns the id/URI pairs, wrapped in
 * ContentUriResult, as JSON under the key "workResult". One Json instance in the companion does
 * both the decoding and the encoding.
 */
package com.belvilio.bujo_homewidget.worker

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import contenturi.ContentUriResult
import contenturi.ImageContentUri
import java.io.File
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ImageContentWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object{
        /**
         * Unknown keys in the input are skipped, and lenient parsing accepts loosely formatted
         * JSON. encodeDefaults writes default-valued fields into the result JSON as well.
         */
        private val json = Json{
            ignoreUnknownKeys = true
            isLenient = true
            encodeDefaults = true
        }

    }

    override fun doWork(): Result {
        val workInput = readInput()
        // A null imagesPath becomes an empty list, so the work still succeeds, with an empty
        // result list.
        val results: List<ImageContentUri> = buildResults(workInput, workInput.imagesPath.orEmpty())

        return Result.success(
            Data.Builder()
                .putString(
                    "workResult",
                    json.encodeToString(
                        ContentUriResult(
                            results
                        )
                    )
                )
                .build()
        )
    }

    private fun readInput(): CreateContentUriInput {
        // A missing "workInput" throws at the !!, and malformed JSON throws in decodeFromString.
        // Either exception escapes doWork, so WorkManager marks the work as failed.
        val rawInput = inputData.getString("workInput")!!
        return json.decodeFromString(
            CreateContentUriInput.serializer(),
            rawInput
        )
    }

    private fun buildResults(
        input: CreateContentUriInput,
        images: List<ImageSource>
    ): List<ImageContentUri> {
        val results = mutableListOf<ImageContentUri>()
        // Results keep the input order, with one entry for each ImageSource. Duplicate ids are not
        // merged.
        images.forEach {
            val imageUri = createHomeGrantedUri(
                fileAuthority = input.fileAuthority,
                file = File(it.imagePath)
            )
            results.add(
                ImageContentUri(
                    it.imageId,
                    imageUri.toString(),
                )
            )
        }

        return results
    }

    private fun createHomeGrantedUri(
        fileAuthority: String,
        file: File
    ): Uri {
        // The authority must match a provider declared in the manifest, and the file must lie
        // under one of its configured paths. Otherwise getUriForFile throws
        // IllegalArgumentException, which fails the whole batch.
        val fileUri = FileProvider.getUriForFile(
            context,
            fileAuthority,
            file
        )

        val intent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
        }

        // Every activity able to act as the home screen is listed, so each installed launcher gets
        // access, not only the default one.
        val launchers = context.packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )

        // Every home-screen app gets read access to the file
        launchers.forEach { info ->
            val launcherPackageName = info.activityInfo?.packageName
            // Entries without activityInfo are skipped. The persistable flag lets a launcher call
            // takePersistableUriPermission to keep its access.
            launcherPackageName?.let {
                context.grantUriPermission(
                    it,
                    fileUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                )
            }
        }

        return fileUri
    }
}
