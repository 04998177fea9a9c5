package com.talbetix.domain.model

/** A row's heading: its title, its layout and how many cards a line holds. */
data class Shortcut(val name: String, val layout: String, val span: Int)
