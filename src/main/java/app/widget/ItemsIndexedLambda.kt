/*
 * Draws one color swatch of a lazy list. The Long at the given index is used as an ARGB color for
 * a 30dp circle inside a padded box. Tapping it passes that Long to onSelect, and the swatch equal
 * to selectedColor gets a white ring.
 */
package app.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class ItemsIndexedLambda(val items: List<Long>, val onSelect: (Long) -> Unit, val selectedColor: Long?) {
    @Composable
    operator fun invoke( item: LazyItemScope, index: Int) {
        val current = items[index]
        Box(
            modifier = Modifier.padding(start = 0.dp, top = 24.dp, end = 12.dp, bottom = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Without a selection, black counts as the selected color.
            val selected = ((selectedColor ?: 0xFF000000) == current)
            // Both branches clip, size, fill and make the circle clickable the same way; only the
            // selected one adds a 4dp white border drawn over the fill. With selectedColor null, a
            // current of 0xFF000000 is the one ringed.
            Box(
                modifier = if (selected) {
                    Modifier
                        .clip(CircleShape)
                        .size(30.dp)
                        .background(Color(current))
                        .clickable {
                            onSelect(current)
                        }
                        .border(4.dp, Color.White, CircleShape)

                } else {
                    Modifier
                        .clip(CircleShape)
                        .size(30.dp)
                        .background(Color(current))
                        .clickable {
                            onSelect(current)
                        }
                }
            )
        }
    }
}
