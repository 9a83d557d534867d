/*
 * Reads and writes the day tasks widget's config and data as JSON strings in the preferences from
 * HomeWidgetPlugin.getData, under the keys DayTasksWidgetConfig and DayTasksWidgetData. All four
 * methods share one Json instance, so whatever a save writes, the matching load decodes with the
 * same rules. Loads read the stored string, then decode it; saves encode first, then write the
 * string.
 */
package app.widget

import android.content.Context
import es.antonborri.home_widget.HomeWidgetPlugin
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * 统一管理 home_widget 的 SharedPreferences & JSON。
 */
object WidgetPrefs {

    /**
     * Built once from configureJson; changing these settings changes both what is written and what
     * older stored JSON can be read.
     */
    private val json: Json = Json {
   configureJson()
 }

    /** 读取今日任务 Widget 的配置。 */
    fun loadConfig(context: Context): DayTasksWidgetConfig {
        val prefs = HomeWidgetPlugin.getData(context)
        val raw = prefs.getString("DayTasksWidgetConfig", null)
            ?: return DayTasksWidgetConfig()
        // Malformed JSON throws here; only a missing key yields the defaults.
        return json.decodeFromString(DayTasksWidgetConfig.serializer(), raw)
    }

    /** 读取今日任务 Widget 的数据。 */
    fun loadData(context: Context): WidgetData? {
        val prefs = HomeWidgetPlugin.getData(context)
        // A missing key gives null rather than a default WidgetData, so callers must handle null;
        // malformed JSON throws as in loadConfig.
        val raw = prefs.getString("DayTasksWidgetData", null) ?: return null
        return json.decodeFromString(WidgetData.serializer(), raw)
    }

    /** 保存今日任务 Widget 的配置。 */
    fun saveConfig(context: Context, config: DayTasksWidgetConfig) {
        val raw = json.encodeToString(DayTasksWidgetConfig.serializer(), config)
        val prefs = HomeWidgetPlugin.getData(context)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a load right after this sees the new value.
        prefs.edit().putString("DayTasksWidgetConfig", raw).apply()
    }

    /** 保存今日任务 Widget 的数据。 */
    fun saveData(context: Context, data: WidgetData?) {
        // Null data stays a null string here rather than becoming the JSON text null.
        val raw= data?.let {
            json.encodeToString(WidgetData.serializer(), it)
        }
        val prefs = HomeWidgetPlugin.getData(context)
        // A null raw removes the key, so loadData then returns null.
        prefs.edit().putString("DayTasksWidgetData", raw).apply()
    }

    private fun JsonBuilder.configureJson() {
   // Stored JSON with fields this class lacks still decodes.
   ignoreUnknownKeys = true

 // Default-valued fields are written too, so stored JSON holds every field.
 encodeDefaults = true

 // Null fields, such as a missing dayEntries, are written as explicit JSON nulls rather than left
 // out.
 explicitNulls = true
 }
}
