/*
 * Kinds of history page, where ALL is the only kind.
 */
package com.talbetix.domain.type

enum class HistoryPageType {
    ALL
}
