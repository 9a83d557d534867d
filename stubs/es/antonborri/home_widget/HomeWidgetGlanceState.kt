// Stand-in for the home_widget plugin's Glance state (es.antonborri.home_widget): a Glance state
// whose data store reads and updates the plugin's shared preferences.
package es.antonborri.home_widget

import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.core.DataStore
import androidx.glance.state.GlanceStateDefinition
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** A new instance for each read, so Glance sees every update as a changed state. */
class HomeWidgetGlanceState(val preferences: SharedPreferences)

class HomeWidgetGlanceStateDefinition : GlanceStateDefinition<HomeWidgetGlanceState> {
    override suspend fun getDataStore(context: Context, fileKey: String): DataStore<HomeWidgetGlanceState> =
        HomeWidgetGlanceDataStore(HomeWidgetPlugin.getData(context))

    override fun getLocation(context: Context, fileKey: String): File =
        File(context.applicationInfo.dataDir, "shared_prefs/HomeWidgetPreferences.xml")
}

private class HomeWidgetGlanceDataStore(private val preferences: SharedPreferences) :
    DataStore<HomeWidgetGlanceState> {
    override val data: Flow<HomeWidgetGlanceState>
        get() = flowOf(HomeWidgetGlanceState(preferences))

    override suspend fun updateData(
        transform: suspend (t: HomeWidgetGlanceState) -> HomeWidgetGlanceState
    ): HomeWidgetGlanceState = transform(HomeWidgetGlanceState(preferences))
}
