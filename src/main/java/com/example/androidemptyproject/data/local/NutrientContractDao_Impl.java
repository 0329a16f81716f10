/*
 * Stores, reads and watches nutrient contract rows in the `nutrient_contracts` table by turning
 * each `NutrientContractEntity` into 17 bound SQL parameters and turning cursor rows back into
 * entities. The constructor builds one insert adapter, one update adapter and one shared delete
 * statement on the same `RoomDatabase`, and the suspend methods `insert`, `update` and `delete`
 * hand that work to `CoroutinesRoom.execute`, each inside its own transaction. Reads come in two
 * kinds: `all` and `getById` run one query and finish, while `observeAll` and `observeLatest`
 * return a `Flow` that runs its query again whenever Room reports a change to
 * `nutrient_contracts`. The write methods and every read method use the same column order from
 * `id` through `createdAt`, so a new column has to be added to both SQL texts, both bind methods
 * and all four cursor readers.
 */
package com.example.androidemptyproject.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Suppresses the unchecked and deprecation warnings across the whole class, so new code added here
 * will not show those warnings either.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NutrientContractDao_Impl implements NutrientContractDao {
  // The database that every adapter, shared statement, query and transaction in this class runs
  // against. It is set once in the constructor.
  private final RoomDatabase __db;

  // Holds the prepared INSERT for one entity, reused on every `insert` call so the SQL text is
  // compiled by the adapter rather than per call.
  private final EntityInsertionAdapter<NutrientContractEntity> __insertionAdapterOfNutrientContractEntity;

  // Holds the prepared UPDATE keyed by `id`. The same adapter type can also delete, but here it is
  // only ever used through `handle` in `update`.
  private final EntityDeletionOrUpdateAdapter<NutrientContractEntity> __updateAdapterOfNutrientContractEntity;

  // A delete-by-id statement that is borrowed with `acquire` and given back with `release`, so
  // each borrow must be paired with a release even when the delete throws.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Builds the three write helpers on the given database. No SQL runs here; each helper's
  // `createQuery` text is only used once the helper is first used.
  public NutrientContractDao_Impl(@NonNull final RoomDatabase __db) {
    // Assigned first because the anonymous adapters below and all later methods read this field.
    this.__db = __db;
    // The insert adapter pairs the SQL from `createQuery` with `bind`, which fills its 17
    // placeholders from one entity.
    this.__insertionAdapterOfNutrientContractEntity = new EntityInsertionAdapter<NutrientContractEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL and keeps any other id. With id 0 the row is
        // inserted with a NULL id, which SQLite fills in itself when `id` is an INTEGER PRIMARY
        // KEY. With id 42 the row is inserted as 42. OR ABORT makes a conflict such as a repeated
        // id throw and undo this one statement instead of replacing the old row.
        return "INSERT OR ABORT INTO `nutrient_contracts` (`id`,`plantId`,`plantName`,`potDiameterCm`,`growthStage`,`fertilizerType`,`season`,`waterVolumeMl`,`fertilizerDoseText`,`fertilizerStopped`,`fertilizerWarning`,`safeIntervalDays`,`nodesJson`,`syncState`,`syncReceiptId`,`syncedAt`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds parameters 1 through 17 in the same order as the column list above. Nullable text
      // fields get `bindNull` when empty, and numbers and booleans are always bound as longs.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final NutrientContractEntity entity) {
        // Binding 0 here is what lets the `nullif` in the SQL hand key choice to the database.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getPlantId());
        // This null check and the other text fields follow the same pattern: null becomes SQL NULL
        // rather than the string "null", and the readers below turn SQL NULL back into Java null.
        if (entity.getPlantName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPlantName());
        }
        // `potDiameterCm` is an int and widens to long when bound, so values keep their sign and
        // size.
        statement.bindLong(4, entity.getPotDiameterCm());
        if (entity.getGrowthStage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getGrowthStage());
        }
        if (entity.getFertilizerType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getFertilizerType());
        }
        if (entity.getSeason() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSeason());
        }
        // `waterVolumeMl` is bound as a plain number with no null branch, so the getter cannot
        // give back null here.
        statement.bindLong(8, entity.getWaterVolumeMl());
        if (entity.getFertilizerDoseText() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getFertilizerDoseText());
        }
        // The boolean is stored as an integer: true becomes 1 and false becomes 0. The readers
        // treat any nonzero value as true.
        final int _tmp = entity.getFertilizerStopped() ? 1 : 0;
        statement.bindLong(10, _tmp);
        if (entity.getFertilizerWarning() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getFertilizerWarning());
        }
        // `safeIntervalDays` is bound as a long, and the readers read it back with `getInt`.
        statement.bindLong(12, entity.getSafeIntervalDays());
        if (entity.getNodesJson() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getNodesJson());
        }
        if (entity.getSyncState() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getSyncState());
        }
        if (entity.getSyncReceiptId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getSyncReceiptId());
        }
        // `syncedAt` is always bound as a number, so an entity that has not been synced still
        // stores whatever long value the getter returns, for example 0.
        statement.bindLong(16, entity.getSyncedAt());
        // `createdAt` is the sort key for `observeAll`, `observeLatest` and `all`, so the value
        // stored here decides where the row appears in those lists.
        statement.bindLong(17, entity.getCreatedAt());
      }
    };
    // The update adapter writes every column of the row whose `id` matches the entity's id.
    this.__updateAdapterOfNutrientContractEntity = new EntityDeletionOrUpdateAdapter<NutrientContractEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The statement sets all 17 columns, `id` included, and uses an 18th placeholder for the
        // WHERE clause. Because both come from the same getter, an entity with id 7 gives `SET id
        // = 7 ... WHERE id = 7`, so the key never changes. If no row has that id, nothing is
        // written and no error is raised.
        return "UPDATE OR ABORT `nutrient_contracts` SET `id` = ?,`plantId` = ?,`plantName` = ?,`potDiameterCm` = ?,`growthStage` = ?,`fertilizerType` = ?,`season` = ?,`waterVolumeMl` = ?,`fertilizerDoseText` = ?,`fertilizerStopped` = ?,`fertilizerWarning` = ?,`safeIntervalDays` = ?,`nodesJson` = ?,`syncState` = ?,`syncReceiptId` = ?,`syncedAt` = ?,`createdAt` = ? WHERE `id` = ?";
      }

      // Parameters 1 to 17 are bound exactly as in the insert adapter, except that the id here is
      // not passed through `nullif`, so an id of 0 only matches a row whose stored id is 0.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final NutrientContractEntity entity) {
        // Position 1 is the SET value for `id`, and position 18 below is the WHERE value. Both
        // must stay in step.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getPlantId());
        if (entity.getPlantName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPlantName());
        }
        statement.bindLong(4, entity.getPotDiameterCm());
        if (entity.getGrowthStage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getGrowthStage());
        }
        if (entity.getFertilizerType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getFertilizerType());
        }
        if (entity.getSeason() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSeason());
        }
        statement.bindLong(8, entity.getWaterVolumeMl());
        if (entity.getFertilizerDoseText() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getFertilizerDoseText());
        }
        // The same 1/0 encoding as in the insert, so an update never stores any other number for
        // this flag.
        final int _tmp = entity.getFertilizerStopped() ? 1 : 0;
        statement.bindLong(10, _tmp);
        if (entity.getFertilizerWarning() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getFertilizerWarning());
        }
        statement.bindLong(12, entity.getSafeIntervalDays());
        if (entity.getNodesJson() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getNodesJson());
        }
        if (entity.getSyncState() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getSyncState());
        }
        if (entity.getSyncReceiptId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getSyncReceiptId());
        }
        statement.bindLong(16, entity.getSyncedAt());
        statement.bindLong(17, entity.getCreatedAt());
        // Binds the WHERE `id = ?` placeholder. Without it the WHERE value would be left unbound,
        // which SQLite treats as NULL, and no row would match.
        statement.bindLong(18, entity.getId());
      }
    };
    // A single delete statement shared by all `delete` calls. Only one caller holds it between
    // `acquire` and `release`.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deletes by key only. A missing id deletes nothing, and a repeated id is not possible
        // under the WHERE clause, so at most the matching rows for that id go.
        final String _query = "DELETE FROM nutrient_contracts WHERE id = ?";
        return _query;
      }
    };
  }

  // Inserts one entity and resumes the caller with the new row id. The work runs through
  // `CoroutinesRoom.execute`, so the database call happens away from the suspending caller and the
  // result arrives through `$completion`.
  @Override
  public Object insert(final NutrientContractEntity entity,
      final Continuation<? super Long> $completion) {
    // The `true` argument marks this as a transactional call. The callable still opens its own
    // transaction below.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // Starts a transaction so the insert is either kept in full or undone. If an error is
        // thrown before `setTransactionSuccessful`, `endTransaction` rolls back.
        __db.beginTransaction();
        try {
          // `insertAndReturnId` gives the row id SQLite assigned. For an entity with id 0 this is
          // the key the database picked, and otherwise it is the id that was supplied.
          final Long _result = __insertionAdapterOfNutrientContractEntity.insertAndReturnId(entity);
          // Must come after the insert and before `endTransaction`. If it is missed, the row is
          // rolled back even though an id was returned.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Always closes the transaction, committing if it was marked successful and rolling back
          // otherwise.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes every field of the entity over the row with the same id. The row count from `handle` is
  // not returned, so the caller cannot tell whether any row matched.
  @Override
  public Object update(final NutrientContractEntity entity,
      final Continuation<? super Unit> $completion) {
    // Runs the update as a suspend call and resumes the caller with `Unit` once the transaction
    // has ended.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // `handle` binds the entity through the update adapter's `bind` and runs the statement.
          // An OR ABORT conflict throws here and skips the commit.
          __updateAdapterOfNutrientContractEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes the row with the given id and resumes with `Unit` whether or not a row existed.
  @Override
  public Object delete(final long id, final Continuation<? super Unit> $completion) {
    // The callable borrows the shared statement, binds it, runs it inside a transaction and
    // releases it, in that order.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Borrows the shared delete statement. The outer `finally` below returns it, so an
        // exception does not leave it held.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // The WHERE clause has one placeholder, so index 1 is the only binding needed.
        _stmt.bindLong(_argIndex, id);
        // The outer try covers both the transaction and the release, so `release` runs even when
        // `beginTransaction` itself throws.
        try {
          // Opens the transaction after binding, so a bind failure never leaves an open
          // transaction behind.
          __db.beginTransaction();
          try {
            // Returns the number of rows deleted, which is ignored here. For example, deleting id
            // 99 when no such row exists gives 0 and still completes normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Gives the statement back to the shared holder so the next `delete` can reuse it.
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a stream of every contract, newest `createdAt` first. It emits a fresh list after each
  // change to `nutrient_contracts` for as long as it is collected.
  @Override
  public Flow<List<NutrientContractEntity>> observeAll() {
    // Rows that share a `createdAt` value have no set order among themselves, because the query
    // sorts by that column alone.
    final String _sql = "SELECT * FROM nutrient_contracts ORDER BY createdAt DESC";
    // The query has no parameters, so it is acquired with 0 arguments. The same `_statement` is
    // reused every time the flow runs the query again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // `false` means each run is not wrapped in a transaction, and the table array lists the only
    // table whose changes cause the query to run again. A write to any other table does not
    // refresh this flow.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"nutrient_contracts"}, new Callable<List<NutrientContractEntity>>() {
      @Override
      @NonNull
      public List<NutrientContractEntity> call() throws Exception {
        // Runs the query on each emission. The `false` argument means the cursor is not copied to
        // memory first, and the `null` argument means no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run. A renamed or dropped column
          // throws here instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPlantId = CursorUtil.getColumnIndexOrThrow(_cursor, "plantId");
          final int _cursorIndexOfPlantName = CursorUtil.getColumnIndexOrThrow(_cursor, "plantName");
          final int _cursorIndexOfPotDiameterCm = CursorUtil.getColumnIndexOrThrow(_cursor, "potDiameterCm");
          final int _cursorIndexOfGrowthStage = CursorUtil.getColumnIndexOrThrow(_cursor, "growthStage");
          final int _cursorIndexOfFertilizerType = CursorUtil.getColumnIndexOrThrow(_cursor, "fertilizerType");
          final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
          final int _cursorIndexOfWaterVolumeMl = CursorUtil.getColumnIndexOrThrow(_cursor, "waterVolumeMl");
          final int _cursorIndexOfFertilizerDoseText = CursorUtil.getColumnIndexOrThrow(_cursor, "fertilizerDoseText");
          final int _cursorIndexOfFertilizerStopped = CursorUtil.getColumnIndexOrThrow(_cursor, "fertilizerStopped");
          final int _cursorIndexOfFertilizerWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "fertilizerWarning");
          final int _cursorIndexOfSafeIntervalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "safeIntervalDays");
          final int _cursorIndexOfNodesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "nodesJson");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfSyncReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncReceiptId");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // Sizes the list to the row count up front. An empty table gives an empty list, never
          // null.
          final List<NutrientContractEntity> _result = new ArrayList<NutrientContractEntity>(_cursor.getCount());
          // `moveToNext` starts before the first row, so every row, the first included, is read
          // exactly once.
          while (_cursor.moveToNext()) {
            final NutrientContractEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpPlantId;
            _tmpPlantId = _cursor.getLong(_cursorIndexOfPlantId);
            final String _tmpPlantName;
            // A NULL in any text column becomes Java null in the entity, matching how the bind
            // methods store null.
            if (_cursor.isNull(_cursorIndexOfPlantName)) {
              _tmpPlantName = null;
            } else {
              _tmpPlantName = _cursor.getString(_cursorIndexOfPlantName);
            }
            final int _tmpPotDiameterCm;
            // Number columns are read without a null check, so they assume the stored value is
            // never NULL.
            _tmpPotDiameterCm = _cursor.getInt(_cursorIndexOfPotDiameterCm);
            final String _tmpGrowthStage;
            if (_cursor.isNull(_cursorIndexOfGrowthStage)) {
              _tmpGrowthStage = null;
            } else {
              _tmpGrowthStage = _cursor.getString(_cursorIndexOfGrowthStage);
            }
            final String _tmpFertilizerType;
            if (_cursor.isNull(_cursorIndexOfFertilizerType)) {
              _tmpFertilizerType = null;
            } else {
              _tmpFertilizerType = _cursor.getString(_cursorIndexOfFertilizerType);
            }
            final String _tmpSeason;
            if (_cursor.isNull(_cursorIndexOfSeason)) {
              _tmpSeason = null;
            } else {
              _tmpSeason = _cursor.getString(_cursorIndexOfSeason);
            }
            final int _tmpWaterVolumeMl;
            _tmpWaterVolumeMl = _cursor.getInt(_cursorIndexOfWaterVolumeMl);
            final String _tmpFertilizerDoseText;
            if (_cursor.isNull(_cursorIndexOfFertilizerDoseText)) {
              _tmpFertilizerDoseText = null;
            } else {
              _tmpFertilizerDoseText = _cursor.getString(_cursorIndexOfFertilizerDoseText);
            }
            final boolean _tmpFertilizerStopped;
            // Reads the stored integer for the flag. A stored 1 or any other nonzero value, such
            // as 2, becomes true, and 0 becomes false.
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFertilizerStopped);
            _tmpFertilizerStopped = _tmp != 0;
            final String _tmpFertilizerWarning;
            if (_cursor.isNull(_cursorIndexOfFertilizerWarning)) {
              _tmpFertilizerWarning = null;
            } else {
              _tmpFertilizerWarning = _cursor.getString(_cursorIndexOfFertilizerWarning);
            }
            final int _tmpSafeIntervalDays;
            _tmpSafeIntervalDays = _cursor.getInt(_cursorIndexOfSafeIntervalDays);
            final String _tmpNodesJson;
            if (_cursor.isNull(_cursorIndexOfNodesJson)) {
              _tmpNodesJson = null;
            } else {
              _tmpNodesJson = _cursor.getString(_cursorIndexOfNodesJson);
            }
            final String _tmpSyncState;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmpSyncState = null;
            } else {
              _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            }
            final String _tmpSyncReceiptId;
            if (_cursor.isNull(_cursorIndexOfSyncReceiptId)) {
              _tmpSyncReceiptId = null;
            } else {
              _tmpSyncReceiptId = _cursor.getString(_cursorIndexOfSyncReceiptId);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            // The constructor arguments follow the table's column order, so adding a field means
            // changing this call in all four readers.
            _item = new NutrientContractEntity(_tmpId,_tmpPlantId,_tmpPlantName,_tmpPotDiameterCm,_tmpGrowthStage,_tmpFertilizerType,_tmpSeason,_tmpWaterVolumeMl,_tmpFertilizerDoseText,_tmpFertilizerStopped,_tmpFertilizerWarning,_tmpSafeIntervalDays,_tmpNodesJson,_tmpSyncState,_tmpSyncReceiptId,_tmpSyncedAt,_tmpCreatedAt);
            _result.add(_item);
          }
          // The list is built anew on each run, so each emission is a separate list.
          return _result;
        } finally {
          // Closes the cursor after every run, including runs that threw while mapping a row.
          _cursor.close();
        }
      }

      // The query statement is released only when the callable is garbage collected, because the
      // flow may run it many times and cannot give it back after the first run.
      @Override
      protected void finalize() {
        // Returns the query object to Room for reuse once nothing can run this flow's query again.
        _statement.release();
      }
    });
  }

  // Returns a stream of the single newest contract by `createdAt`. It emits null while the table
  // is empty and emits again after any change to `nutrient_contracts`.
  @Override
  public Flow<NutrientContractEntity> observeLatest() {
    // `LIMIT 1` keeps only the first row after sorting. If several rows share the highest
    // `createdAt`, which of them comes back is not fixed.
    final String _sql = "SELECT * FROM nutrient_contracts ORDER BY createdAt DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Uses the same table watch as `observeAll`, so a change to any row, even one that is not the
    // newest, runs this query again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"nutrient_contracts"}, new Callable<NutrientContractEntity>() {
      @Override
      @Nullable
      public NutrientContractEntity call() throws Exception {
        // Runs the limited query on each emission.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPlantId = CursorUtil.getColumnIndexOrThrow(_cursor, "plantId");
          final int _cursorIndexOfPlantName = CursorUtil.getColumnIndexOrThrow(_cursor, "plantName");
          final int _cursorIndexOfPotDiameterCm = CursorUtil.getColumnIndexOrThrow(_cursor, "potDiameterCm");
          final int _cursorIndexOfGrowthStage = CursorUtil.getColumnIndexOrThrow(_cursor, "growthStage");
          final int _cursorIndexOfFertilizerType = CursorUtil.getColumnIndexOrThrow(_cursor, "fertilizerType");
          final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
          final int _cursorIndexOfWaterVolumeMl = CursorUtil.getColumnIndexOrThrow(_cursor, "waterVolumeMl");
          final int _cursorIndexOfFertilizerDoseText = CursorUtil.getColumnIndexOrThrow(_cursor, "fertilizerDoseText");
          final int _cursorIndexOfFertilizerStopped = CursorUtil.getColumnIndexOrThrow(_cursor, "fertilizerStopped");
          final int _cursorIndexOfFertilizerWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "fertilizerWarning");
          final int _cursorIndexOfSafeIntervalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "safeIntervalDays");
          final int _cursorIndexOfNodesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "nodesJson");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfSyncReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncReceiptId");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final NutrientContractEntity _result;
          // `moveToFirst` is false when the query found no rows, which sends the code to the null
          // branch.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpPlantId;
            _tmpPlantId = _cursor.getLong(_cursorIndexOfPlantId);
            final String _tmpPlantName;
            if (_cursor.isNull(_cursorIndexOfPlantName)) {
              _tmpPlantName = null;
            } else {
              _tmpPlantName = _cursor.getString(_cursorIndexOfPlantName);
            }
            final int _tmpPotDiameterCm;
            _tmpPotDiameterCm = _cursor.getInt(_cursorIndexOfPotDiameterCm);
            final String _tmpGrowthStage;
            if (_cursor.isNull(_cursorIndexOfGrowthStage)) {
              _tmpGrowthStage = null;
            } else {
              _tmpGrowthStage = _cursor.getString(_cursorIndexOfGrowthStage);
            }
            final String _tmpFertilizerType;
            if (_cursor.isNull(_cursorIndexOfFertilizerType)) {
              _tmpFertilizerType = null;
            } else {
              _tmpFertilizerType = _cursor.getString(_cursorIndexOfFertilizerType);
            }
            final String _tmpSeason;
            if (_cursor.isNull(_cursorIndexOfSeason)) {
              _tmpSeason = null;
            } else {
              _tmpSeason = _cursor.getString(_cursorIndexOfSeason);
            }
            final int _tmpWaterVolumeMl;
            _tmpWaterVolumeMl = _cursor.getInt(_cursorIndexOfWaterVolumeMl);
            final String _tmpFertilizerDoseText;
            if (_cursor.isNull(_cursorIndexOfFertilizerDoseText)) {
              _tmpFertilizerDoseText = null;
            } else {
              _tmpFertilizerDoseText = _cursor.getString(_cursorIndexOfFertilizerDoseText);
            }
            final boolean _tmpFertilizerStopped;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFertilizerStopped);
            _tmpFertilizerStopped = _tmp != 0;
            final String _tmpFertilizerWarning;
            if (_cursor.isNull(_cursorIndexOfFertilizerWarning)) {
              _tmpFertilizerWarning = null;
            } else {
              _tmpFertilizerWarning = _cursor.getString(_cursorIndexOfFertilizerWarning);
            }
            final int _tmpSafeIntervalDays;
            _tmpSafeIntervalDays = _cursor.getInt(_cursorIndexOfSafeIntervalDays);
            final String _tmpNodesJson;
            if (_cursor.isNull(_cursorIndexOfNodesJson)) {
              _tmpNodesJson = null;
            } else {
              _tmpNodesJson = _cursor.getString(_cursorIndexOfNodesJson);
            }
            final String _tmpSyncState;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmpSyncState = null;
            } else {
              _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            }
            final String _tmpSyncReceiptId;
            if (_cursor.isNull(_cursorIndexOfSyncReceiptId)) {
              _tmpSyncReceiptId = null;
            } else {
              _tmpSyncReceiptId = _cursor.getString(_cursorIndexOfSyncReceiptId);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result = new NutrientContractEntity(_tmpId,_tmpPlantId,_tmpPlantName,_tmpPotDiameterCm,_tmpGrowthStage,_tmpFertilizerType,_tmpSeason,_tmpWaterVolumeMl,_tmpFertilizerDoseText,_tmpFertilizerStopped,_tmpFertilizerWarning,_tmpSafeIntervalDays,_tmpNodesJson,_tmpSyncState,_tmpSyncReceiptId,_tmpSyncedAt,_tmpCreatedAt);
          } else {
            // An empty table gives null rather than throwing, so collectors must handle a null
            // value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reads every contract once, newest `createdAt` first, and resumes the caller with the list.
  // Unlike `observeAll`, it does not keep watching for changes.
  @Override
  public Object all(final Continuation<? super List<NutrientContractEntity>> $completion) {
    final String _sql = "SELECT * FROM nutrient_contracts ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Creates the signal that cancelling the coroutine can use to stop the query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // `false` means the read is not transactional. The signal lets a cancelled caller interrupt
    // the query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NutrientContractEntity>>() {
      @Override
      @NonNull
      public List<NutrientContractEntity> call() throws Exception {
        // Runs the single query. An empty table gives a cursor with no rows and so an empty list.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPlantId = CursorUtil.getColumnIndexOrThrow(_cursor, "plantId");
          final int _cursorIndexOfPlantName = CursorUtil.getColumnIndexOrThrow(_cursor, "plantName");
          final int _cursorIndexOfPotDiameterCm = CursorUtil.getColumnIndexOrThrow(_cursor, "potDiameterCm");
          final int _cursorIndexOfGrowthStage = CursorUtil.getColumnIndexOrThrow(_cursor, "growthStage");
          final int _cursorIndexOfFertilizerType = CursorUtil.getColumnIndexOrThrow(_cursor, "fertilizerType");
          final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
          final int _cursorIndexOfWaterVolumeMl = CursorUtil.getColumnIndexOrThrow(_cursor, "waterVolumeMl");
          final int _cursorIndexOfFertilizerDoseText = CursorUtil.getColumnIndexOrThrow(_cursor, "fertilizerDoseText");
          final int _cursorIndexOfFertilizerStopped = CursorUtil.getColumnIndexOrThrow(_cursor, "fertilizerStopped");
          final int _cursorIndexOfFertilizerWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "fertilizerWarning");
          final int _cursorIndexOfSafeIntervalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "safeIntervalDays");
          final int _cursorIndexOfNodesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "nodesJson");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfSyncReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncReceiptId");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // Sizes the result to the cursor's row count before filling it.
          final List<NutrientContractEntity> _result = new ArrayList<NutrientContractEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final NutrientContractEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpPlantId;
            _tmpPlantId = _cursor.getLong(_cursorIndexOfPlantId);
            final String _tmpPlantName;
            if (_cursor.isNull(_cursorIndexOfPlantName)) {
              _tmpPlantName = null;
            } else {
              _tmpPlantName = _cursor.getString(_cursorIndexOfPlantName);
            }
            final int _tmpPotDiameterCm;
            _tmpPotDiameterCm = _cursor.getInt(_cursorIndexOfPotDiameterCm);
            final String _tmpGrowthStage;
            if (_cursor.isNull(_cursorIndexOfGrowthStage)) {
              _tmpGrowthStage = null;
            } else {
              _tmpGrowthStage = _cursor.getString(_cursorIndexOfGrowthStage);
            }
            final String _tmpFertilizerType;
            if (_cursor.isNull(_cursorIndexOfFertilizerType)) {
              _tmpFertilizerType = null;
            } else {
              _tmpFertilizerType = _cursor.getString(_cursorIndexOfFertilizerType);
            }
            final String _tmpSeason;
            if (_cursor.isNull(_cursorIndexOfSeason)) {
              _tmpSeason = null;
            } else {
              _tmpSeason = _cursor.getString(_cursorIndexOfSeason);
            }
            final int _tmpWaterVolumeMl;
            _tmpWaterVolumeMl = _cursor.getInt(_cursorIndexOfWaterVolumeMl);
            final String _tmpFertilizerDoseText;
            if (_cursor.isNull(_cursorIndexOfFertilizerDoseText)) {
              _tmpFertilizerDoseText = null;
            } else {
              _tmpFertilizerDoseText = _cursor.getString(_cursorIndexOfFertilizerDoseText);
            }
            final boolean _tmpFertilizerStopped;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFertilizerStopped);
            _tmpFertilizerStopped = _tmp != 0;
            final String _tmpFertilizerWarning;
            if (_cursor.isNull(_cursorIndexOfFertilizerWarning)) {
              _tmpFertilizerWarning = null;
            } else {
              _tmpFertilizerWarning = _cursor.getString(_cursorIndexOfFertilizerWarning);
            }
            final int _tmpSafeIntervalDays;
            _tmpSafeIntervalDays = _cursor.getInt(_cursorIndexOfSafeIntervalDays);
            final String _tmpNodesJson;
            if (_cursor.isNull(_cursorIndexOfNodesJson)) {
              _tmpNodesJson = null;
            } else {
              _tmpNodesJson = _cursor.getString(_cursorIndexOfNodesJson);
            }
            final String _tmpSyncState;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmpSyncState = null;
            } else {
              _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            }
            final String _tmpSyncReceiptId;
            if (_cursor.isNull(_cursorIndexOfSyncReceiptId)) {
              _tmpSyncReceiptId = null;
            } else {
              _tmpSyncReceiptId = _cursor.getString(_cursorIndexOfSyncReceiptId);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new NutrientContractEntity(_tmpId,_tmpPlantId,_tmpPlantName,_tmpPotDiameterCm,_tmpGrowthStage,_tmpFertilizerType,_tmpSeason,_tmpWaterVolumeMl,_tmpFertilizerDoseText,_tmpFertilizerStopped,_tmpFertilizerWarning,_tmpSafeIntervalDays,_tmpNodesJson,_tmpSyncState,_tmpSyncReceiptId,_tmpSyncedAt,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is released straight after its one run, unlike the flow readers, because
          // this query is never run again.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one contract by id and resumes with it, or with null when no row has that id.
  @Override
  public Object getById(final long id,
      final Continuation<? super NutrientContractEntity> $completion) {
    final String _sql = "SELECT * FROM nutrient_contracts WHERE id = ?";
    // Acquired with room for exactly one argument, the id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the id before the callable runs, so the value is fixed at the moment `getById` is
    // called.
    _statement.bindLong(_argIndex, id);
    // Lets cancelling the coroutine stop the lookup.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // `false` means this is a plain read with no transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<NutrientContractEntity>() {
      @Override
      @Nullable
      public NutrientContractEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPlantId = CursorUtil.getColumnIndexOrThrow(_cursor, "plantId");
          final int _cursorIndexOfPlantName = CursorUtil.getColumnIndexOrThrow(_cursor, "plantName");
          final int _cursorIndexOfPotDiameterCm = CursorUtil.getColumnIndexOrThrow(_cursor, "potDiameterCm");
          final int _cursorIndexOfGrowthStage = CursorUtil.getColumnIndexOrThrow(_cursor, "growthStage");
          final int _cursorIndexOfFertilizerType = CursorUtil.getColumnIndexOrThrow(_cursor, "fertilizerType");
          final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
          final int _cursorIndexOfWaterVolumeMl = CursorUtil.getColumnIndexOrThrow(_cursor, "waterVolumeMl");
          final int _cursorIndexOfFertilizerDoseText = CursorUtil.getColumnIndexOrThrow(_cursor, "fertilizerDoseText");
          final int _cursorIndexOfFertilizerStopped = CursorUtil.getColumnIndexOrThrow(_cursor, "fertilizerStopped");
          final int _cursorIndexOfFertilizerWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "fertilizerWarning");
          final int _cursorIndexOfSafeIntervalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "safeIntervalDays");
          final int _cursorIndexOfNodesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "nodesJson");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfSyncReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncReceiptId");
          final int _cursorIndexOfSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedAt");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final NutrientContractEntity _result;
          // `id` is only used in the WHERE clause, so at most the first matching row is read here
          // and any others are ignored.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpPlantId;
            _tmpPlantId = _cursor.getLong(_cursorIndexOfPlantId);
            final String _tmpPlantName;
            if (_cursor.isNull(_cursorIndexOfPlantName)) {
              _tmpPlantName = null;
            } else {
              _tmpPlantName = _cursor.getString(_cursorIndexOfPlantName);
            }
            final int _tmpPotDiameterCm;
            _tmpPotDiameterCm = _cursor.getInt(_cursorIndexOfPotDiameterCm);
            final String _tmpGrowthStage;
            if (_cursor.isNull(_cursorIndexOfGrowthStage)) {
              _tmpGrowthStage = null;
            } else {
              _tmpGrowthStage = _cursor.getString(_cursorIndexOfGrowthStage);
            }
            final String _tmpFertilizerType;
            if (_cursor.isNull(_cursorIndexOfFertilizerType)) {
              _tmpFertilizerType = null;
            } else {
              _tmpFertilizerType = _cursor.getString(_cursorIndexOfFertilizerType);
            }
            final String _tmpSeason;
            if (_cursor.isNull(_cursorIndexOfSeason)) {
              _tmpSeason = null;
            } else {
              _tmpSeason = _cursor.getString(_cursorIndexOfSeason);
            }
            final int _tmpWaterVolumeMl;
            _tmpWaterVolumeMl = _cursor.getInt(_cursorIndexOfWaterVolumeMl);
            final String _tmpFertilizerDoseText;
            if (_cursor.isNull(_cursorIndexOfFertilizerDoseText)) {
              _tmpFertilizerDoseText = null;
            } else {
              _tmpFertilizerDoseText = _cursor.getString(_cursorIndexOfFertilizerDoseText);
            }
            final boolean _tmpFertilizerStopped;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFertilizerStopped);
            _tmpFertilizerStopped = _tmp != 0;
            final String _tmpFertilizerWarning;
            if (_cursor.isNull(_cursorIndexOfFertilizerWarning)) {
              _tmpFertilizerWarning = null;
            } else {
              _tmpFertilizerWarning = _cursor.getString(_cursorIndexOfFertilizerWarning);
            }
            final int _tmpSafeIntervalDays;
            _tmpSafeIntervalDays = _cursor.getInt(_cursorIndexOfSafeIntervalDays);
            final String _tmpNodesJson;
            if (_cursor.isNull(_cursorIndexOfNodesJson)) {
              _tmpNodesJson = null;
            } else {
              _tmpNodesJson = _cursor.getString(_cursorIndexOfNodesJson);
            }
            final String _tmpSyncState;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmpSyncState = null;
            } else {
              _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            }
            final String _tmpSyncReceiptId;
            if (_cursor.isNull(_cursorIndexOfSyncReceiptId)) {
              _tmpSyncReceiptId = null;
            } else {
              _tmpSyncReceiptId = _cursor.getString(_cursorIndexOfSyncReceiptId);
            }
            final long _tmpSyncedAt;
            _tmpSyncedAt = _cursor.getLong(_cursorIndexOfSyncedAt);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result = new NutrientContractEntity(_tmpId,_tmpPlantId,_tmpPlantName,_tmpPotDiameterCm,_tmpGrowthStage,_tmpFertilizerType,_tmpSeason,_tmpWaterVolumeMl,_tmpFertilizerDoseText,_tmpFertilizerStopped,_tmpFertilizerWarning,_tmpSafeIntervalDays,_tmpNodesJson,_tmpSyncState,_tmpSyncReceiptId,_tmpSyncedAt,_tmpCreatedAt);
          } else {
            // A missing id gives null instead of an exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Releases the query after its single use, whether mapping succeeded or threw.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reports that no type converters are needed, which matches every column here being read and
  // written as a plain long, int or string.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The list is empty because each field maps directly to a SQLite type, with the boolean
    // handled inline as 1 or 0.
    return Collections.emptyList();
  }
}
