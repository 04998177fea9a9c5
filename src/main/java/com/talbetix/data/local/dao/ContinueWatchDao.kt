/*
 * Room data access object for the continue_watch table, offering inserts, a newest-first read,
 * deletes and a transactional full replacement.
 */
package com.talbetix.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.talbetix.data.local.entity.ContinueWatch

@Dao
abstract class ContinueWatchDao {

    /**
     * On a key conflict the stored row is kept and the new one is dropped.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insert(continueWatch: ContinueWatch)

    /**
     * Unlike insert, conflicting rows here overwrite the stored ones.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAll(items: List<ContinueWatch>)

    @Query("SELECT * FROM continue_watch ORDER BY updatedAt DESC")
    abstract suspend fun getAll(): List<ContinueWatch>

    @Query("DELETE FROM continue_watch")
    abstract suspend fun deleteAll()

    /**
     * The comparison is strict, so a row whose updatedAt equals timestamp survives.
     */
    @Query("DELETE FROM continue_watch WHERE updatedAt < :timestamp")
    abstract suspend fun deleteBefore(timestamp: Long)

    @Query("DELETE FROM continue_watch WHERE movieId = :movieId")
    abstract suspend fun deleteByMovieId(movieId: Long)

    /**
     * Both steps share one transaction, so if insertAll fails the delete rolls back.
     */
    @Transaction
    open suspend fun replaceAll(list: List<ContinueWatch>) = with(this) {
        deleteAll()
        insertAll(list)
    }
}
