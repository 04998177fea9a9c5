/*
 * Room database with continue-watch, history and watch-list tables. MovieConverter stores a nested
 * MovieResponse as a JSON string column. It is at version 1 with no exported schema, so changing
 * any entity needs a higher version and a migration, or Room refuses the existing file.
 */
package com.talbetix.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.talbetix.data.local.dao.ContinueWatchDao
import com.talbetix.data.local.entity.ContinueWatch
import com.talbetix.data.model.response.MovieResponse
import com.talbetix.data.utils.DataUtils
import dao.HistoryDao
import dao.WatchListDao
import entity.HistoryItem
import entity.WatchListItem

@Database(entities = [ContinueWatch::class, HistoryItem::class, WatchListItem::class], version = 1, exportSchema = false)
@TypeConverters(MovieConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun continueWatchDao(): ContinueWatchDao
    abstract fun historyDao(): HistoryDao
    abstract fun watchListDao(): WatchListDao
}

/** Stores a movie as its JSON. */
class MovieConverter {
    private val adapter = DataUtils.moshi.adapter(MovieResponse::class.java)

    /**
     * Null maps to null in both directions, so a row without a movie keeps a null column.
     */
    @TypeConverter
    fun toJson(movie: MovieResponse?): String? = movie?.let(adapter::toJson)

    @TypeConverter
    fun fromJson(json: String?): MovieResponse? = json?.let(adapter::fromJson)
}
