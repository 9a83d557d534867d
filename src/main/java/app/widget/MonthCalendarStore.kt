/*
 * Stores the month-calendar widget's config and data as JSON strings in the SharedPreferences that
 * home_widget exposes, one key each. An unset config loads as a default instance, and unset data
 * loads as null.
 */
package app.widget

import android.content.Context
import es.antonborri.home_widget.HomeWidgetPlugin
import kotlinx.serialization.json.Json

object MonthCalendarStore {
  /**
   * Reading tolerates extra keys and lenient syntax, and writing includes default values, so the
   * stored text lists every field.
   */
  val json =
      Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
      }

  fun loadConfig(context: Context): MonthCalendarWidgetConfig {
    val raw = HomeWidgetPlugin.getData(context).getString("MonthCalendarWidgetConfig", null)
        ?: return MonthCalendarWidgetConfig(
            )
    // If the stored text is malformed, decodeFromString throws to the caller.
    return json.decodeFromString(MonthCalendarWidgetConfig.serializer(), raw)
  }

  fun saveConfig(context: Context, config: MonthCalendarWidgetConfig) {
    val raw = json.encodeToString(MonthCalendarWidgetConfig.serializer(), config)
    HomeWidgetPlugin.getData(context).edit().putString("MonthCalendarWidgetConfig", raw).apply()
  }

  fun loadData(context: Context): MonthCalendarWidgetData? {
    val raw = HomeWidgetPlugin.getData(context).getString("MonthCalendarWidgetData", null) ?: return null
    return json.decodeFromString(MonthCalendarWidgetData.serializer(), raw)
  }

  fun saveData(context: Context, data: MonthCalendarWidgetData?) {
    val raw = data?.let { json.encodeToString(MonthCalendarWidgetData.serializer(), it) }
    // For null data, putString with a null string removes the key, so loadData then returns null.
    HomeWidgetPlugin.getData(context).edit().putString("MonthCalendarWidgetData", raw).apply()
  }
}
