/*
 * Runs ImageContentWorker through WorkManager's test setup and checks the JSON it turns into
 * content uris. The input carries each image's id and file path plus a file provider authority,
 * and the output lists each id with a content uri. Files under filesDir map to the files path and
 * files under cacheDir to the cache path. A missing input, or a file anywhere else, fails the
 * work.
 */
package com.belvilio.bujo_homewidget.worker

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageContentWorkerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val authority = "com.belvilio.bujo_homewidget.fileprovider"

    @Before fun setUp() { WorkManagerTestInitHelper.initializeTestWorkManager(context) }

    private fun run(vararg input: Pair<String, Any?>): WorkInfo {
        // The pairs become the request's Data, so run() with no pairs sends no workInput.
        val request = OneTimeWorkRequestBuilder<ImageContentWorker>().setInputData(workDataOf(*input)).build()
        val workManager = WorkManager.getInstance(context)
        // The test WorkManager runs work on a synchronous executor, so once enqueue's result
        // returns the work has finished and its info is final.
        workManager.enqueue(request).result.get()
        return workManager.getWorkInfoById(request.id).get()!!
    }

    /**
     * The file only needs to exist; the tests check paths and uris, not image content.
     */
    private fun image(dir: File, name: String) = File(dir, name).apply { writeBytes(byteArrayOf(1, 2, 3)) }.path

    @Test fun imageFilesBecomeContentUris() {
        val first = image(context.filesDir, "cover.png")
        val second = image(context.cacheDir, "bullet.png")
        val info = run("workInput" to """{"imagesPath":[{"id":"c1","path":"$first"},{"id":"b1","path":"$second"}],"fileAuthority":"$authority"}""")
        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        assertEquals(
            """{"results":[{"id":"c1","uri":"content://$authority/files/cover.png"},{"id":"b1","uri":"content://$authority/cache/bullet.png"}]}""",
            info.outputData.getString("workResult"),
        )
    }

    @Test fun noImagesGiveAnEmptyList() {
        val info = run("workInput" to """{"imagesPath":null,"fileAuthority":"$authority"}""")
        // A null imagesPath gives an empty results list rather than a failure.
        assertEquals("""{"results":[]}""", info.outputData.getString("workResult"))
    }

    @Test fun missingInputOrAFileOutsideThePathsFails() {
        assertEquals(WorkInfo.State.FAILED, run().state)
        // The external files dir is covered by neither mapping, so the work fails.
        val outside = image(context.getExternalFilesDir(null)!!, "x.png")
        assertEquals(WorkInfo.State.FAILED,
            run("workInput" to """{"imagesPath":[{"id":"x","path":"$outside"}],"fileAuthority":"$authority"}""").state)
    }
}
