/*
 * Stores each notepad widget's config and data as JSON strings in the home_widget plugin's
 * preferences, under keys suffixed with the widget id. A comma-joined list under
 * "NotepadWidgetIds" records the widgets whose config has been saved. Saving data does not add to
 * that list, so an id appears only after saveConfig has run. Writes use apply(), so later reads in
 * the same process see them at once.
 */
package app.widget

import android.content.Context
import es.antonborri.home_widget.HomeWidgetPlugin
import kotlinx.serialization.json.Json

object NotepadWidgetStore {
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    // ── Widget Ids ────────────────────────────────────────────────────

    fun loadWidgetIds(context: Context): Set<String> {
        // A missing key reads as "", which splits into a single empty string. The filter drops it,
        // so the result is an empty set. For example, "3,7" becomes {"3","7"}.
        return HomeWidgetPlugin.getData(context)
            .getString("NotepadWidgetIds", "")
            .orEmpty()
            .split(",")
            .filter { it.isNotEmpty() }
            .toSet()
    }

    private fun addWidgetId(context: Context, appWidgetId: String) {
        val ids = loadWidgetIds(context).toMutableSet()
        ids.add(appWidgetId)
        HomeWidgetPlugin.getData(context)
            .edit()
            .putString("NotepadWidgetIds", ids.joinToString(","))
            .apply()
    }

    // ── Config ────────────────────────────────────────────────────────

    fun loadConfig(context: Context, appWidgetId: String): NotepadWidgetConfig {
        // If no config was ever saved, a default-constructed config is returned. Malformed JSON
        // makes decodeFromString throw.
        val jsonString = HomeWidgetPlugin.getData(context)
            .getString("NotepadWidgetConfig.$appWidgetId", null)
        return if (jsonString != null) {
            json.decodeFromString<NotepadWidgetConfig>(jsonString)
        } else {
            NotepadWidgetConfig()
        }
    }

    fun saveConfig(context: Context, appWidgetId: String, config: NotepadWidgetConfig) {
        val jsonString = json.encodeToString(config)
        HomeWidgetPlugin.getData(context)
            .edit()
            .putString("NotepadWidgetConfig.$appWidgetId", jsonString)
            .apply()
        // Track this widget once its config is saved
        addWidgetId(context, appWidgetId)
    }

    // ── Data ──────────────────────────────────────────────────────────

    fun loadData(context: Context, appWidgetId: String): NotepadWidgetData? {
        val jsonString = HomeWidgetPlugin.getData(context)
            .getString("NotepadWidgetData.$appWidgetId", null)
        return jsonString?.let { json.decodeFromString<NotepadWidgetData>(it) }
    }

    fun saveData(context: Context, data: NotepadWidgetData?, appWidgetId: String) {
        // A null data value writes a null string, which SharedPreferences treats as removing the
        // key. loadData then returns null.
        val jsonString = data?.let { json.encodeToString(it) }
        HomeWidgetPlugin.getData(context)
            .edit()
            .putString("NotepadWidgetData.$appWidgetId", jsonString)
            .apply()
    }
}
