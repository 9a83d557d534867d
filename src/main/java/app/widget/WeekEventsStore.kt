/*
 * Persists the week-events widget's config and data as JSON in home_widget's SharedPreferences, in
 * the same way as MonthCalendarStore but with its own keys and Json instance. Writes use apply(),
 * so memory updates at once and disk later.
 */
package app.widget

import android.content.Context
import es.antonborri.home_widget.HomeWidgetPlugin
import kotlinx.serialization.json.Json

object WeekEventsStore {
  /**
   * The lenient reading settings let older or extra stored fields still decode.
   */
  val json =
      Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
      }

  fun loadConfig(context: Context): WeekEventsWidgetConfig {
    val raw = HomeWidgetPlugin.getData(context).getString("WeekEventsWidgetConfig", null)
        ?: return WeekEventsWidgetConfig(
            )
    // If the stored text is malformed, decodeFromString throws to the caller.
    return json.decodeFromString(WeekEventsWidgetConfig.serializer(), raw)
  }

  fun saveConfig(context: Context, config: WeekEventsWidgetConfig) {
    val raw = json.encodeToString(WeekEventsWidgetConfig.serializer(), config)
    HomeWidgetPlugin.getData(context).edit().putString("WeekEventsWidgetConfig", raw).apply()
  }

  fun loadData(context: Context): WeekEventsWidgetData? {
    val raw = HomeWidgetPlugin.getData(context).getString("WeekEventsWidgetData", null) ?: return null
    return json.decodeFromString(WeekEventsWidgetData.serializer(), raw)
  }

  fun saveData(context: Context, data: WeekEventsWidgetData?) {
    val raw = data?.let { json.encodeToString(WeekEventsWidgetData.serializer(), it) }
    // When data is null, the null string passed to putString deletes the key.
    HomeWidgetPlugin.getData(context).edit().putString("WeekEventsWidgetData", raw).apply()
  }
}
