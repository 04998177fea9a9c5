package com.talbetix.tv.ui.browse

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.talbetix.domain.model.Movie
import com.talbetix.tv.R
import com.talbetix.tv.ui.player.TvPlayerActivity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** One adapter for the lists of the browse and player screens: rows, cards, seasons, episodes and options. */
open class ItemAdapter<T>(
    private val layout: Int,
    private val onClick: ((T) -> Unit)?,
    private val onFocus: (T) -> Unit = {},
    private val bind: (View, T) -> Unit
) : RecyclerView.Adapter<ItemAdapter.Holder>() {
    var items: List<T> = emptyList()
        private set

    /** The item shown as chosen (a click chooses it); -1 for none. */
    var selectedIndex = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun submitList(list: List<T>?) {
        items = list.orEmpty()
        notifyDataSetChanged()
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.itemView.run {
        val item = items[position]
        isSelected = position == selectedIndex
        bind(this, item)
        onClick?.let { click -> setOnClickListener { selectedIndex = position; click(item) } }
        setOnFocusChangeListener { _, focused -> if (focused) onFocus(item) }
    }
}

/** Rows of movie cards, each a title over a horizontal list of cards (name and poster). */
fun rowAdapter(onFocus: (Movie) -> Unit, onClick: (Movie) -> Unit) = ItemAdapter<RowItem>(R.layout.item_row, null) { row, item ->
    row.findViewById<TextView>(R.id.rowTitle).text = item.name
    row.findViewById<RecyclerView>(R.id.cards).adapter = ItemAdapter<Movie>(R.layout.item_card, onClick, onFocus) { card, movie ->
        card.findViewById<TextView>(R.id.cardName).text = movie.name
        card.findViewById<ImageView>(R.id.poster).load(movie.posterUrl)
    }.apply { submitList(item.movies ?: item.entries) }
}

/** Runs [block] with each value of [flow] while the view lives. */
fun <T> Fragment.observe(flow: Flow<T>, block: suspend (T) -> Unit) {
    viewLifecycleOwner.lifecycleScope.launch { flow.collect(block) }
}

/** The Movie extra ("EXTRA_MOVIE") the screen was opened with. */
fun Fragment.movieArg() = requireArguments().getSerializable("EXTRA_MOVIE") as Movie

fun Fragment.open(destination: Int, movie: Movie) = findNavController().navigate(destination, bundleOf("EXTRA_MOVIE" to movie))

fun Fragment.play(movie: Movie) = startActivity(Intent(requireContext(), TvPlayerActivity::class.java).putExtra("EXTRA_MOVIE", movie))

/** An enum's name as a row title: NEW_MOVIES -> "New movies". */
fun Enum<*>.title() = name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
