// Stand-in for the home_widget plugin's background intent (es.antonborri.home_widget): a broadcast
// PendingIntent that carries a uri to the Flutter app's Dart side, which is not part of this project.
package es.antonborri.home_widget

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

object HomeWidgetBackgroundIntent {
    const val ACTION_BACKGROUND = "es.antonborri.home_widget.action.BACKGROUND"

    fun getBroadcast(context: Context, uri: Uri?): PendingIntent {
        // This stub aims the intent at the package only, while home_widget addresses its
        // background receiver class directly.
        val intent = Intent(ACTION_BACKGROUND).setPackage(context.packageName).setData(uri)
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
