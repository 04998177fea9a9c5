package com.talbetix.tv.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.talbetix.tv.R

class FragmentTvRowsBinding(root: View) : ViewDataBinding(root) {
    val searchInput: TextView = root.findViewById(R.id.searchInput)
    val clearButton: View = root.findViewById(R.id.clearButton)
    val detailText: TextView = root.findViewById(R.id.detailText)
    val rowList: RecyclerView = root.findViewById(R.id.rowList)
}

class FragmentTvMovieDetailBinding(root: View) : ViewDataBinding(root) {
    val titleText: TextView = root.findViewById(R.id.titleText)
    val playButton: TextView = root.findViewById(R.id.playButton)
    val episodesButton: View = root.findViewById(R.id.episodesButton)
    val myListButton: TextView = root.findViewById(R.id.myListButton)
    val removeButton: View = root.findViewById(R.id.removeButton)
}

class FragmentTvEpisodeListBinding(root: View) : ViewDataBinding(root) {
    val seasonList: RecyclerView = root.findViewById(R.id.seasonList)
    val episodeList: RecyclerView = root.findViewById(R.id.episodeList)
}

class FragmentTvSettingPlayerBinding(root: View) : ViewDataBinding(root) {
    val optionList: RecyclerView = root.findViewById(R.id.optionList)
    val titleText: TextView = root.findViewById(R.id.titleText)
    val closeButton: View = root.findViewById(R.id.closeButton)
}
