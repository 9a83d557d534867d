// Stand-in for the home_widget Flutter plugin (es.antonborri.home_widget), no registry serves it:
// only the members this project calls, working on the plugin's shared preferences.
package es.antonborri.home_widget

import android.content.Context
import android.content.SharedPreferences

class HomeWidgetPlugin {
    companion object {
        /** The preferences the Flutter app writes the widgets' data into. */
        fun getData(context: Context): SharedPreferences =
            context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
    }
}
