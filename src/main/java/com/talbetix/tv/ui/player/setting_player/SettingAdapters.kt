package com.talbetix.tv.ui.player.setting_player

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.talbetix.domain.model.SubtitleSource
import com.talbetix.domain.type.Quality
import com.talbetix.tv.R
import com.talbetix.tv.ui.browse.ItemAdapter

class QualityAdapter(onItemClick: (Quality) -> Unit) :
    ItemAdapter<Quality>(R.layout.item_text, onItemClick, bind = { view, quality -> (view as TextView).text = quality.name }) {
    fun select(quality: Quality) {
        selectedIndex = items.indexOf(quality)
    }
}

/** The first item, with no label, turns subtitles off. */
class SubtitleAdapter(onItemClick: (SubtitleSource) -> Unit) :
    ItemAdapter<SubtitleSource>(R.layout.item_text, onItemClick, bind = { view, subtitle ->
        (view as TextView).text = subtitle.label.ifEmpty { view.context.getString(R.string.title_off) }
    }) {
    /** Marks the chosen subtitle, else the first in [lang], else the first item. */
    fun select(id: Long, lang: String) {
        selectedIndex = items.indexOf(items.pick(id, lang)).coerceAtLeast(0)
    }
}

/** The subtitle with [id] (-1: none chosen), else the first in [lang]. */
fun List<SubtitleSource>.pick(id: Long, lang: String) = firstOrNull { id != -1L && it.id == id } ?: firstOrNull { it.language == lang }

/** Closes [fragment]. */
class DismissClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.parentFragmentManager.beginTransaction().remove(fragment).commit()
    }
}
