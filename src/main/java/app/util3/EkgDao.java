package app.util3;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import app.convert.DateCardConverter;
import app.model.ActivityLevelEntity;
import app.model.AlgDetail;
import app.model.DeviceRegistrationEntity;
import app.model.PairedDeviceEntity;
import app.model.PendingActivityLevelEntity;
import app.model.PendingEkgEntity;
import app.model.PendingSymptom;
import app.model.Symptom2;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdabex.commondatabase.CommonDatabaseDao;

import device.DeviceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * All fields are final and set in the constructor. Room's SharedSQLiteStatement, which the insert
 * and delete adapters also build on, hands its cached compiled statement to one caller at a time
 * and compiles a fresh one for any other caller. That is why each acquire below is paired with a
 * release in a finally block.
 */
public final class EkgDao implements CommonDatabaseDao {
  /**
   * The database against which every adapter and shared statement is built. The methods also use
   * it directly to begin, mark and end transactions and to run cursor queries.
   */
  private final RoomDatabase database;

  /**
   * Writes a PendingEkgEntity into the nineteen ekg columns with INSERT OR REPLACE, so a row that
   * clashes on a key is deleted and the new one written in its place. Only
   * insertActivityLevelEntity calls it.
   */
  private final EntityInsertionAdapter<PendingEkgEntity> ekgInsertAdapter;

  /**
   * Writes one PairedDeviceEntity into paired_device, replacing any clashing row.
   * insertPairedDevice is its only caller here.
   */
  private final EntityInsertionAdapter<PairedDeviceEntity> pairedDeviceInsertAdapter;

  /**
   * Writes a DeviceRegistrationEntity into the fifteen device_plan columns, replacing any clashing
   * row.
   */
  private final EntityInsertionAdapter<DeviceRegistrationEntity> devicePlanInsertAdapter;

  /**
   * Writes Symptom2 rows into the symptom table. insertSymptomRecords passes it a whole list,
   * which it binds and executes row by row on one statement.
   */
  private final EntityInsertionAdapter<Symptom2> symptomInsertAdapter;

  /**
   * Writes ActivityLevelEntity rows into activity_level, used by insertPendingRecords.
   */
  private final EntityInsertionAdapter<ActivityLevelEntity> activityLevelInsertAdapter;

  /**
   * Writes PendingSymptom rows into pending_symptom, used by insertActivityLevelLinks. Row id 0 is
   * special, as its createQuery shows.
   */
  private final EntityInsertionAdapter<PendingSymptom> pendingSymptomInsertAdapter;

  /**
   * Writes PendingActivityLevelEntity rows into pending_activity_level, used by
   * insertActivityLevelRecords.
   */
  private final EntityInsertionAdapter<PendingActivityLevelEntity> pendingActivityLevelInsertAdapter;

  /**
   * Deletes an ekg row matched by the entity's local id. All other fields of the entity are
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter<PendingEkgEntity> ekgDeleteAdapter;

  /**
   * Deletes a pending_symptom row matched by the entity's row id.
   */
  private final EntityDeletionOrUpdateAdapter<PendingSymptom> pendingSymptomDeleteAdapter;

  /**
   * Deletes a pending_activity_level row matched by the entity's row id.
   */
  private final EntityDeletionOrUpdateAdapter<PendingActivityLevelEntity> pendingActivityLevelDeleteAdapter;

  /**
   * Removes every paired_device row. clearAll runs it.
   */
  private final SharedSQLiteStatement deletePairedDevicesStatement;

  /**
   * Holds a statement that removes every activity_level row.
   */
  private final SharedSQLiteStatement deleteActivityLevelsStatement;

  /**
   * Holds a statement that removes every symptom row.
   */
  private final SharedSQLiteStatement deleteSymptomsStatement;

  /**
   * Deletes ekg rows whose local_id equals its one bound argument. deleteDevice runs it.
   */
  private final SharedSQLiteStatement deleteEkgByLocalIdStatement;

  /**
   * Deletes pending_symptom rows linked to one ekg local id. deleteEcgRecording runs it.
   */
  private final SharedSQLiteStatement deletePendingSymptomsByEkgStatement;

  /**
   * Deletes pending_activity_level rows linked to one ekg local id. deleteSymptomsFor runs it.
   */
  private final SharedSQLiteStatement deletePendingActivityLevelsByEkgStatement;

  /**
   * One converter instance is shared by every bind and every read. A format written here can be
   * read back only if the matching parse method accepts it.
   */
  private final DateCardConverter converters = new DateCardConverter();

  /**
   * Only builds the adapter and statement objects. Room compiles each createQuery string lazily,
   * the first time a statement is acquired, so constructing this DAO runs no SQL.
   */
  public EkgDao(RoomDatabase __db) {
    this.database = __db;
    this.ekgInsertAdapter = new EntityInsertionAdapter<PendingEkgEntity>(__db) {
      @Override
      protected String createQuery() {
        // The column list and the indexes in bind must line up one to one: alg_package is 1,
        // local_id is 7, recorded_at is 9, requested_qt is 10, and the nine alg_detail columns are
        // 11 to 19. Adding a column needs both a new ? and a bind at the matching index.
        return "INSERT OR REPLACE INTO `ekg` (`alg_package`,`alg_determination`,`atc_url_enhanced`,`atc_url_original`,`bpm`,`inverted`,`local_id`,`rec_device_serial_number`,`recorded_at`,`requested_qt`,`alg_detail_afib_result`,`alg_detail_alg_suite_version`,`alg_detail_errors`,`alg_detail_kai_result`,`alg_detail_kai_version`,`alg_detail_noise_probability`,`alg_detail_noise_result`,`alg_detail_nsr_result`,`alg_detail_nsr_probability`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds all nineteen placeholders on every call. When a list is inserted, the statement is
      // reused, so a slot left unbound would keep the previous row's value.
      @Override
      protected void bind(SupportSQLiteStatement stmt,
          PendingEkgEntity value) {
        // Each string is null-checked first because Android's bindString rejects a null value. A
        // null field therefore becomes SQL NULL rather than an exception.
        if (value.getAlgPackage() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAlgPackage());
        }
        if (value.getAlgDetermination() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAlgDetermination());
        }
        if (value.getAtcFileEnhanced() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAtcFileEnhanced());
        }
        if (value.getAtcFileOriginal() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAtcFileOriginal());
        }
        // bpm is written with bindDouble but read back with getFloat in getActivityLevelEntities. Any precision
        // beyond a float is lost on read.
        if (value.getBpm() == null) {
          stmt.bindNull(5);
        } else {
          // The Float widens to double for binding, so for example 72.5f is stored as 72.5 with no
          // change in value.
          stmt.bindDouble(5, value.getBpm());
        }
        // inverted is a nullable Boolean kept three-way: null is stored as NULL, true as 1 and
        // false as 0. getActivityLevelEntities maps NULL back to null and any nonzero value to
        // true.
        final Integer _tmp;
        if (value.getInverted() == null) {
          _tmp = null;
        } else {
          _tmp = value.getInverted() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        if (value.getLocalId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLocalId());
        }
        if (value.getRecDeviceSerialNumber() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRecDeviceSerialNumber());
        }
        // recorded_at is stored as the text formatDate returns. If the converter returns null, the
        // column is set to NULL.
        final String _tmp_1 = converters.formatDate(value.getRecordedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        // requested_qt is a plain boolean with no null branch, so the column always holds 0 or 1.
        final int _tmp_2 = value.getRequestedQt() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        // A null AlgDetail is written as NULL in all nine alg_detail columns, 11 to 19. The reader
        // in getActivityLevelEntities turns such a row back into a null AlgDetail.
        final AlgDetail _tmp_3 = value.getAlgDetail();
        // Even inside a present detail, each field is null-checked separately. A detail with only
        // the afib result set stores one string at index 11 and eight NULLs.
        if (_tmp_3 != null) {
          if (_tmp_3.getAfibResult() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmp_3.getAfibResult());
          }
          if (_tmp_3.getAlgSuiteVersion() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmp_3.getAlgSuiteVersion());
          }
          if (_tmp_3.getErrors() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmp_3.getErrors());
          }
          if (_tmp_3.getKaiResult() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmp_3.getKaiResult());
          }
          if (_tmp_3.getKaiVersion() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmp_3.getKaiVersion());
          }
          if (_tmp_3.getNoiseProbability() == null) {
            stmt.bindNull(16);
          } else {
            // The noise probability is an Integer widened to long. It is read back with getInt, so
            // only values within int range survive the round trip.
            stmt.bindLong(16, _tmp_3.getNoiseProbability());
          }
          if (_tmp_3.getNoiseResult() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmp_3.getNoiseResult());
          }
          if (_tmp_3.getNsrResult() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmp_3.getNsrResult());
          }
          if (_tmp_3.getNsrProbability() == null) {
            stmt.bindNull(19);
          } else {
            // Bound the same way as the noise probability at 16, and likewise read back with
            // getInt.
            stmt.bindLong(19, _tmp_3.getNsrProbability());
          }
        } else {
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
        }
      }
    };
    // Maps PairedDeviceEntity onto twelve paired_device columns, with the DeviceType and four
    // timestamps turned into text.
    this.pairedDeviceInsertAdapter = new EntityInsertionAdapter<PairedDeviceEntity>(__db) {
      @Override
      protected String createQuery() {
        // Column id holds getServerId, address holds getAddressText, and recording_device_type
        // holds the converted getRecordingDeviceType. Both paired-device reads use this same
        // column-to-field mapping.
        return "INSERT OR REPLACE INTO `paired_device` (`clientId`,`id`,`recording_device_type`,`address`,`serial`,`last_known_battery`,`battery_last_updated`,`blacklisted_at`,`created_at`,`updated_at`,`device_name`,`is_dirty`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt,
          PairedDeviceEntity value) {
        if (value.getClientId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getClientId());
        }
        if (value.getServerId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getServerId());
        }
        // The DeviceType goes through formatCardType here and through parseCardType in both
        // paired-device reads. A device type survives the round trip only if those two converter
        // methods stay inverse to each other.
        final String _tmp = converters.formatCardType(value.getRecordingDeviceType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.getAddressText() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAddressText());
        }
        if (value.getSerial() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSerial());
        }
        // An unknown battery level stays NULL rather than 0. Both readers check isNull before
        // getInt, so it comes back as null.
        if (value.getLastKnownBattery() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getLastKnownBattery());
        }
        // Each of the four timestamps is formatted and null-checked the same way.
        // battery_last_updated is also the ORDER BY key of both paired-device reads, which compare
        // this stored text.
        final String _tmp_1 = converters.formatDate(value.getBatteryLastUpdated());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        final String _tmp_2 = converters.formatDate(value.getBlacklistedAt());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_2);
        }
        final String _tmp_3 = converters.formatDate(value.getCreatedAt());
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_3);
        }
        final String _tmp_4 = converters.formatDate(value.getUpdatedAt());
        if (_tmp_4 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_4);
        }
        if (value.getDeviceName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDeviceName());
        }
        // is_dirty is always stored as 0 or 1, never NULL. The "is 1" filter in
        // listPairedDevices depends on this.
        final int _tmp_5 = value.isDirty() ? 1 : 0;
        stmt.bindLong(12, _tmp_5);
      }
    };
    // Maps DeviceRegistrationEntity onto device_plan. Six of its values are dates or strings that
    // may be NULL; the counts and durations are bound as integers.
    this.devicePlanInsertAdapter = new EntityInsertionAdapter<DeviceRegistrationEntity>(__db) {
      @Override
      protected String createQuery() {
        // There are fifteen columns, matched by position to indexes 1 to 15 in bind.
        // last_check_time is 1 and the three trailing timestamps (expiry, device_updated_at,
        // device_created_at) are 13 to 15.
        return "INSERT OR REPLACE INTO `device_plan` (`last_check_time`,`public_id`,`serial_number`,`plan_id`,`team_id`,`name`,`registered_at`,`recording_limit`,`recordings_taken`,`plan_duration_seconds`,`checkin_duration_seconds`,`status`,`expiry`,`device_updated_at`,`device_created_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt,
          DeviceRegistrationEntity value) {
        final String _tmp = converters.formatDate(value.getLastCheckTime());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getPublicId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPublicId());
        }
        if (value.getSerialNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSerialNumber());
        }
        if (value.getPlanId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlanId());
        }
        if (value.getTeamId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTeamId());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        final String _tmp_1 = converters.formatDate(value.getRegisteredAt());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        if (value.getRecordingLimit() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getRecordingLimit());
        }
        // recordings_taken, and checkin_duration_seconds at 11, are bound with no null branch.
        // recording_limit and plan_duration_seconds store NULL when absent.
        stmt.bindLong(9, value.getRecordingsTaken());
        if (value.getPlanDurationSeconds() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getPlanDurationSeconds());
        }
        stmt.bindLong(11, value.getCheckinDurationSec());
        if (value.getStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStatus());
        }
        final String _tmp_2 = converters.formatDate(value.getExpiry());
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_2);
        }
        final String _tmp_3 = converters.formatDate(value.getDeviceUpdatedAt());
        if (_tmp_3 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_3);
        }
        final String _tmp_4 = converters.formatDate(value.getDeviceCreatedAt());
        if (_tmp_4 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_4);
        }
      }
    };
    // Maps Symptom2 onto the three symptom columns: created_at as formatted text, then id and
    // name.
    this.symptomInsertAdapter = new EntityInsertionAdapter<Symptom2>(__db) {
      @Override
      protected String createQuery() {
        // With OR REPLACE, inserting a symptom that clashes with a stored one on a key deletes the
        // old row and writes the new one, so re-inserting the catalogue refreshes it in place.
        return "INSERT OR REPLACE INTO `symptom` (`created_at`,`id`,`name`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Symptom2 value) {
        final String _tmp = converters.formatDate(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
      }
    };
    // Maps ActivityLevelEntity onto activity_level: created_at as text, id, name, the integer
    // orderID and the hidden flag.
    this.activityLevelInsertAdapter = new EntityInsertionAdapter<ActivityLevelEntity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `activity_level` (`created_at`,`id`,`name`,`orderID`,`hidden`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ActivityLevelEntity value) {
        final String _tmp = converters.formatDate(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        // orderID and hidden are always written, hidden as 0 or 1. The read in
        // getPendingRecords takes both without null checks.
        stmt.bindLong(4, value.getOrderID());
        // Stores true as 1 and false as 0. getPendingRecords reads any nonzero value as true.
        final int _tmp_1 = value.getHidden() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    // Maps PendingSymptom onto pending_symptom, including the local row id and the ekg local id
    // the symptom is linked to.
    this.pendingSymptomInsertAdapter = new EntityInsertionAdapter<PendingSymptom>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns a bound row id of 0 into NULL, so the database assigns the id for a
        // new row. Any other value, such as 7, is kept as given, and OR REPLACE then overwrites a
        // stored row 7.
        return "INSERT OR REPLACE INTO `pending_symptom` (`_id`,`ekg_local_id`,`id`,`note`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt,
          PendingSymptom value) {
        // The row id is bound as a plain long with no null branch. A value of 0 marks a row that
        // has no id yet, per the nullif in the SQL.
        stmt.bindLong(1, value.getRowId());
        if (value.getEkgLocalId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEkgLocalId());
        }
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getId());
        }
        if (value.getNote() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNote());
        }
      }
    };
    // Maps PendingActivityLevelEntity onto pending_activity_level. Its columns and binding mirror
    // pending_symptom.
    this.pendingActivityLevelInsertAdapter = new EntityInsertionAdapter<PendingActivityLevelEntity>(__db) {
      @Override
      protected String createQuery() {
        // This uses the same 0-to-NULL row id rule as pending_symptom. The note column is spelled
        // NOTE here, and the read in getSymptomRecordsFor uses the same spelling. SQLite
        // column names ignore case.
        return "INSERT OR REPLACE INTO `pending_activity_level` (`_id`,`ekg_local_id`,`id`,`NOTE`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt,
          PendingActivityLevelEntity value) {
        // The row id is bound as a long; 0 is turned into NULL by the nullif in the SQL.
        stmt.bindLong(1, value.getRowId());
        if (value.getEkgLocalId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEkgLocalId());
        }
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getId());
        }
        if (value.getNote() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNote());
        }
      }
    };
    // Deletes the ekg row whose local_id matches the entity's.
    this.ekgDeleteAdapter = new EntityDeletionOrUpdateAdapter<PendingEkgEntity>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `ekg` WHERE `local_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt,
          PendingEkgEntity value) {
        // A null local id binds NULL, and local_id = NULL is never true in SQL, so such an entity
        // deletes nothing.
        if (value.getLocalId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocalId());
        }
      }
    };
    // Deletes one pending_symptom row by its _id.
    this.pendingSymptomDeleteAdapter = new EntityDeletionOrUpdateAdapter<PendingSymptom>(__db) {
      @Override
      protected String createQuery() {
        // Only an entity carrying a stored row id, such as one returned by
        // getActivityLevelLinksFor, matches a row. An entity still holding 0 matches only a row
        // whose _id is 0.
        return "DELETE FROM `pending_symptom` WHERE `_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt,
          PendingSymptom value) {
        stmt.bindLong(1, value.getRowId());
      }
    };
    // Deletes one pending_activity_level row by its _id. The id comes from entities read back by
    // getSymptomRecordsFor.
    this.pendingActivityLevelDeleteAdapter = new EntityDeletionOrUpdateAdapter<PendingActivityLevelEntity>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `pending_activity_level` WHERE `_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt,
          PendingActivityLevelEntity value) {
        stmt.bindLong(1, value.getRowId());
      }
    };
    // The six shared statements below take zero or one argument. Each method that uses one
    // acquires it, binds its argument, runs it and releases it in a finally block.
    this.deletePairedDevicesStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every paired device is removed in one statement.
        final String _query = "delete from paired_device";
        return _query;
      }
    };
    // Has no WHERE clause and empties the whole activity_level catalogue.
    this.deleteActivityLevelsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from activity_level";
        return _query;
      }
    };
    // Has no WHERE clause and empties the whole symptom catalogue.
    this.deleteSymptomsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from symptom";
        return _query;
      }
    };
    // Matches on local_id. A NULL argument matches no row.
    this.deleteEkgByLocalIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ekg WHERE local_id = ?";
        return _query;
      }
    };
    // Removes the pending_symptom links of one ekg. A NULL argument matches no row.
    this.deletePendingSymptomsByEkgStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pending_symptom WHERE ekg_local_id = ?";
        return _query;
      }
    };
    // Removes the pending_activity_level links of one ekg. A NULL argument matches no row.
    this.deletePendingActivityLevelsByEkgStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pending_activity_level WHERE ekg_local_id = ?";
        return _query;
      }
    };
  }

  /**
   * Blocking call that empties paired_device. No other table is touched.
   */
  @Override
  public void clearAll() {
    // Room raises an error here if this blocking call is made from inside a suspending
    // transaction.
    database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the outer finally. It is
    // therefore returned even when begin, execute or end throws.
    final SupportSQLiteStatement _stmt = deletePairedDevicesStatement.acquire();
    try {
      database.beginTransaction();
      try {
        // The number of deleted rows that executeUpdateDelete returns is discarded. An already
        // empty table simply deletes 0 rows.
        _stmt.executeUpdateDelete();
        // Success is marked only after the delete returns. If the delete throws, endTransaction
        // rolls the transaction back.
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      deletePairedDevicesStatement.release(_stmt);
    }
  }

  /**
   * Blocking write of one device in its own transaction. Because of OR REPLACE, a device whose key
   * is already stored overwrites that row, including its is_dirty flag.
   */
  @Override
  public void insertPairedDevice(PairedDeviceEntity pd) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // EntityInsertionAdapter.insert acquires the adapter's statement, runs bind, executes the
      // insert and releases the statement.
      pairedDeviceInsertAdapter.insert(pd);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Reads the symptom table. Each row becomes a Symptom2 built from created_at, id and name, in
   * whatever order SQLite returns them, since there is no ORDER BY.
   */
  @Override
  public Object getActivityLevelRecords(Continuation<? super List<Symptom2>> arg0) {
    final String _sql = "select * from symptom";
    // The query has no placeholders, so 0 arguments are requested from Room's query pool. The
    // Callable's finally releases the statement back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is handed to CoroutinesRoom.execute, which cancels it when the calling coroutine
    // is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means this read runs outside a transaction. The list comes back through the
    // continuation arg0, and the method itself returns the suspend result marker or value.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<Symptom2>>() {
      @Override
      public List<Symptom2> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop. A missing column makes
          // getColumnIndexOrThrow throw rather than read the wrong field.
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          // getCount sizes the list up front. An empty table yields an empty list, never null.
          final List<Symptom2> _result = new ArrayList<Symptom2>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Symptom2 _item;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            // A NULL created_at reaches parseDate as a null string.
            final org.joda.time.DateTime _tmp_1 = converters.parseDate(_tmp);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfName);
            }
            // The constructor takes its arguments positionally in the order created_at, id, name,
            // which matches the symptom columns.
            _item = new Symptom2(_tmp_1,_tmp_2,_tmp_3);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the pooled query is released, so nothing still reads from
          // a query that has been put back into the pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, arg0);
  }

  /**
   * Reads the activity_level table into ActivityLevelEntity objects, unordered. The flow is the
   * same as getActivityLevelRecords, with two extra columns.
   */
  @Override
  public Object getPendingRecords(Continuation<? super List<ActivityLevelEntity>> arg0) {
    final String _sql = "select * from activity_level";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<ActivityLevelEntity>>() {
      @Override
      public List<ActivityLevelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderID");
          final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final List<ActivityLevelEntity> _result = new ArrayList<ActivityLevelEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActivityLevelEntity _item;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final org.joda.time.DateTime _tmp_1 = converters.parseDate(_tmp);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfOrderId);
            final boolean _tmp_5;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsHidden);
            // Any nonzero stored value counts as hidden: 1 gives true and 0 gives false.
            _tmp_5 = _tmp_6 != 0;
            // The arguments are passed in the order created_at, id, name, orderID, hidden,
            // matching the insert's column order.
            _item = new ActivityLevelEntity(_tmp_1,_tmp_2,_tmp_3,_tmp_4,_tmp_5);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg0);
  }

  /**
   * Blocking read of every paired device, with the latest battery_last_updated first. SQLite sorts
   * NULL as the lowest value, so with DESC the devices that have no battery timestamp come last.
   */
  @Override
  public List<PairedDeviceEntity> getPairedDevices() {
    // The ORDER BY compares the stored formatDate text, not parsed dates. The result follows time
    // order only as far as that text sorts by time.
    final String _sql = "select * from  paired_device ORDER BY battery_last_updated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Fails fast if this blocking read is called from within a suspending transaction.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceType2 = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_device_type");
      final int _cursorIndexOfAddressText = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
      final int _cursorIndexOfLastKnownBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "last_known_battery");
      final int _cursorIndexOfBatteryLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_last_updated");
      final int _cursorIndexOfBlacklistedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "blacklisted_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty");
      // An empty table gives an empty list. The blocking read returns it directly rather than
      // through a continuation.
      final List<PairedDeviceEntity> _result = new ArrayList<PairedDeviceEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PairedDeviceEntity _item;
        final String _tmpClientId;
        if (_cursor.isNull(_cursorIndexOfClientId)) {
          _tmpClientId = null;
        } else {
          _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
        }
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfServerId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfServerId);
        }
        final DeviceType _tmpRecording_device_type;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfDeviceType2)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfDeviceType2);
        }
        // parseCardType receives null for a NULL column. The DeviceType returned for that case
        // comes from the converter.
        _tmpRecording_device_type = converters.parseCardType(_tmp);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddressText)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddressText);
        }
        final String _tmpSerial;
        if (_cursor.isNull(_cursorIndexOfSerial)) {
          _tmpSerial = null;
        } else {
          _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
        }
        final Integer _tmpLast_known_battery;
        if (_cursor.isNull(_cursorIndexOfLastKnownBattery)) {
          _tmpLast_known_battery = null;
        } else {
          // The battery is read with getInt only after the isNull check, so a missing level stays
          // null rather than becoming 0.
          _tmpLast_known_battery = _cursor.getInt(_cursorIndexOfLastKnownBattery);
        }
        final org.joda.time.DateTime _tmpBattery_last_updated;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfBatteryLastUpdated)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfBatteryLastUpdated);
        }
        // Each of the four timestamps is read as text and passed to parseDate, the inverse of the
        // formatDate call on insert.
        _tmpBattery_last_updated = converters.parseDate(_tmp_1);
        final org.joda.time.DateTime _tmpBlacklisted_at;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfBlacklistedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfBlacklistedAt);
        }
        _tmpBlacklisted_at = converters.parseDate(_tmp_2);
        final org.joda.time.DateTime _tmpCreated_at;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _tmpCreated_at = converters.parseDate(_tmp_3);
        final org.joda.time.DateTime _tmpUpdated_at;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _tmpUpdated_at = converters.parseDate(_tmp_4);
        final String _tmpDevice_name;
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _tmpDevice_name = null;
        } else {
          _tmpDevice_name = _cursor.getString(_cursorIndexOfDeviceName);
        }
        final boolean _tmpIs_dirty;
        final int _tmp_5;
        // No null check is made here; the insert adapter always writes 0 or 1, and any nonzero
        // value becomes true.
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsDirty);
        _tmpIs_dirty = _tmp_5 != 0;
        // The positional order must match PairedDeviceEntity's constructor: client id, server id,
        // device type, address, serial, battery, the four timestamps, name, and the dirty flag.
        _item = new PairedDeviceEntity(_tmpClientId,_tmpId,_tmpRecording_device_type,_tmpAddress,_tmpSerial,_tmpLast_known_battery,_tmpBattery_last_updated,_tmpBlacklisted_at,_tmpCreated_at,_tmpUpdated_at,_tmpDevice_name,_tmpIs_dirty);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping and ordering as getPairedDevices, but only rows whose is_dirty is 1 are returned.
   * A device stored with is_dirty 0 is left out.
   */
  @Override
  public List<PairedDeviceEntity> listPairedDevices() {
    // SQLite's IS compares like = but treats NULL as a value, so a NULL flag simply fails the test
    // instead of producing NULL.
    final String _sql = "select * from paired_device where is_dirty is 1 ORDER BY battery_last_updated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceType2 = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_device_type");
      final int _cursorIndexOfAddressText = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfSerial = CursorUtil.getColumnIndexOrThrow(_cursor, "serial");
      final int _cursorIndexOfLastKnownBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "last_known_battery");
      final int _cursorIndexOfBatteryLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_last_updated");
      final int _cursorIndexOfBlacklistedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "blacklisted_at");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfIsDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dirty");
      // When no device is dirty, the result is an empty list.
      final List<PairedDeviceEntity> _result = new ArrayList<PairedDeviceEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PairedDeviceEntity _item;
        final String _tmpClientId;
        if (_cursor.isNull(_cursorIndexOfClientId)) {
          _tmpClientId = null;
        } else {
          _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
        }
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfServerId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfServerId);
        }
        final DeviceType _tmpRecording_device_type;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfDeviceType2)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfDeviceType2);
        }
        _tmpRecording_device_type = converters.parseCardType(_tmp);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddressText)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddressText);
        }
        final String _tmpSerial;
        if (_cursor.isNull(_cursorIndexOfSerial)) {
          _tmpSerial = null;
        } else {
          _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
        }
        final Integer _tmpLast_known_battery;
        if (_cursor.isNull(_cursorIndexOfLastKnownBattery)) {
          _tmpLast_known_battery = null;
        } else {
          _tmpLast_known_battery = _cursor.getInt(_cursorIndexOfLastKnownBattery);
        }
        final org.joda.time.DateTime _tmpBattery_last_updated;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfBatteryLastUpdated)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfBatteryLastUpdated);
        }
        _tmpBattery_last_updated = converters.parseDate(_tmp_1);
        final org.joda.time.DateTime _tmpBlacklisted_at;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfBlacklistedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfBlacklistedAt);
        }
        _tmpBlacklisted_at = converters.parseDate(_tmp_2);
        final org.joda.time.DateTime _tmpCreated_at;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _tmpCreated_at = converters.parseDate(_tmp_3);
        final org.joda.time.DateTime _tmpUpdated_at;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        _tmpUpdated_at = converters.parseDate(_tmp_4);
        final String _tmpDevice_name;
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _tmpDevice_name = null;
        } else {
          _tmpDevice_name = _cursor.getString(_cursorIndexOfDeviceName);
        }
        final boolean _tmpIs_dirty;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsDirty);
        _tmpIs_dirty = _tmp_5 != 0;
        _item = new PairedDeviceEntity(_tmpClientId,_tmpId,_tmpRecording_device_type,_tmpAddress,_tmpSerial,_tmpLast_known_battery,_tmpBattery_last_updated,_tmpBlacklisted_at,_tmpCreated_at,_tmpUpdated_at,_tmpDevice_name,_tmpIs_dirty);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Suspending batch write of symptom catalogue rows in one transaction. If the third of five rows
   * fails, none of the five are kept; an empty list commits an empty transaction.
   */
  @Override
  public Object insertSymptomRecords(final List<Symptom2> symptoms,
      Continuation<? super Unit> arg1) {
    // true makes Room run the Callable on its transaction dispatcher. The transaction itself is
    // the begin and end pair inside call.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The transaction is begun inside the Callable, on the thread that performs the writes.
        database.beginTransaction();
        try {
          symptomInsertAdapter.insert(symptoms);
          // Success is marked only after every row has been inserted. An exception skips this
          // line, and endTransaction then rolls back.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Suspending batch write of pending_activity_level links, all in one transaction. Rows with row
   * id 0 get a database-assigned id through nullif.
   */
  @Override
  public Object insertActivityLevelRecords(final List<PendingActivityLevelEntity> pendingActivityLevels,
      Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // Binds and executes each list element in turn on one acquired statement.
          pendingActivityLevelInsertAdapter.insert(pendingActivityLevels);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Suspending write of a single ekg row, replacing any stored row that clashes on a key.
   */
  @Override
  public Object insertActivityLevelEntity(final PendingEkgEntity entity,
      Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // Runs the nineteen-column bind in ekgInsertAdapter, including the all-NULL detail case.
          ekgInsertAdapter.insert(entity);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Suspending batch write of activity_level catalogue rows in one all-or-nothing transaction.
   */
  @Override
  public Object insertPendingRecords(final List<ActivityLevelEntity> activityLevels,
      Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // Each element replaces any stored row that clashes with it on a key.
          activityLevelInsertAdapter.insert(activityLevels);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Suspending batch write of pending_symptom links in one transaction. As with the activity-level
   * links, a row id of 0 asks the database for a new id.
   */
  @Override
  public Object insertActivityLevelLinks(final List<PendingSymptom> pendingSymptoms,
      Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // If one link fails to insert, the links inserted earlier in this call are rolled back
          // as well.
          pendingSymptomInsertAdapter.insert(pendingSymptoms);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Deletes the ekg rows whose local_id equals localId. The linked pending rows are removed only
   * by deleteEcgRecording and deleteSymptomsFor, and each of the three runs in its own
   * transaction, so together they are not atomic.
   */
  @Override
  public Object deleteDevice(final String localId, Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteEkgByLocalIdStatement.acquire();
        int _argIndex = 1;
        // A null id binds NULL. Because local_id = NULL is never true, a null id deletes nothing.
        if (localId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, localId);
        }
        try {
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            // Returning inside the try still runs both finally blocks: the transaction ends first,
            // committing because it was marked successful, and the statement is released
            // afterwards.
            return Unit.INSTANCE;
          } finally {
            database.endTransaction();
          }
        } finally {
          // Releasing the statement lets the next caller reuse the compiled statement instead of
          // compiling a new one.
          deleteEkgByLocalIdStatement.release(_stmt);
        }
      }
    }, arg1);
  }

  /**
   * Deletes every pending_symptom link whose ekg_local_id equals ekgLocalId. An id with no links
   * deletes 0 rows and still commits.
   */
  @Override
  public Object deleteEcgRecording(final String ekgLocalId, Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The acquire, bind, transaction and release pattern is the same as in deleteDevice,
        // applied to the pending_symptom statement.
        final SupportSQLiteStatement _stmt = deletePendingSymptomsByEkgStatement.acquire();
        int _argIndex = 1;
        if (ekgLocalId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ekgLocalId);
        }
        try {
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            database.endTransaction();
          }
        } finally {
          deletePendingSymptomsByEkgStatement.release(_stmt);
        }
      }
    }, arg1);
  }

  /**
   * Deletes every pending_activity_level link whose ekg_local_id equals ekgLocalId. A null id
   * deletes nothing.
   */
  @Override
  public Object deleteSymptomsFor(final String ekgLocalId, Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The acquire, bind, transaction and release pattern is the same as in deleteDevice,
        // applied to the pending_activity_level statement.
        final SupportSQLiteStatement _stmt = deletePendingActivityLevelsByEkgStatement.acquire();
        int _argIndex = 1;
        if (ekgLocalId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, ekgLocalId);
        }
        try {
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            database.endTransaction();
          }
        } finally {
          deletePendingActivityLevelsByEkgStatement.release(_stmt);
        }
      }
    }, arg1);
  }

  /**
   * Suspending read of the pending_activity_level links of one ekg. A null or unknown id gives an
   * empty list.
   */
  @Override
  public Object getSymptomRecordsFor(final String ekgLocalId,
      Continuation<? super List<PendingActivityLevelEntity>> arg1) {
    // == is SQLite's equality operator, the same as =. With NULL bound, the test is NULL for every
    // row and nothing is returned.
    final String _sql = "select * from pending_activity_level where ekg_local_id == ?";
    // One placeholder is requested. The argument is bound here on the calling thread, before the
    // Callable runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ekgLocalId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ekgLocalId);
    }
    // The cancellation signal is created per call and handed to CoroutinesRoom.execute alongside
    // the Callable.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<PendingActivityLevelEntity>>() {
      @Override
      public List<PendingActivityLevelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfEkgLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "ekg_local_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "NOTE");
          final List<PendingActivityLevelEntity> _result = new ArrayList<PendingActivityLevelEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PendingActivityLevelEntity _item;
            final long _tmpRowId;
            // _id is read with getLong and no null check. Stored rows carry the id the database
            // assigned, so the returned entities can be passed to
            // pendingActivityLevelDeleteAdapter.
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final String _tmpEkgLocalId;
            if (_cursor.isNull(_cursorIndexOfEkgLocalId)) {
              _tmpEkgLocalId = null;
            } else {
              _tmpEkgLocalId = _cursor.getString(_cursorIndexOfEkgLocalId);
            }
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            // The arguments are passed in the order row id, ekg local id, id, note, matching the
            // insert's column order.
            _item = new PendingActivityLevelEntity(_tmpRowId,_tmpEkgLocalId,_tmpId,_tmpNote);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  /**
   * Suspending read of the pending_symptom links of one ekg. Its shape is the same as
   * getSymptomRecordsFor, but it reads the other table and looks up the column as lowercase note.
   */
  @Override
  public Object getActivityLevelLinksFor(final String ekgLocalId,
      Continuation<? super List<PendingSymptom>> arg1) {
    // A null ekgLocalId binds NULL, and == then matches no row, giving an empty list.
    final String _sql = "select * from pending_symptom where ekg_local_id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ekgLocalId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ekgLocalId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<PendingSymptom>>() {
      @Override
      public List<PendingSymptom> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfEkgLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "ekg_local_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final List<PendingSymptom> _result = new ArrayList<PendingSymptom>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PendingSymptom _item;
            final long _tmpRowId;
            // The row id read here is what pendingSymptomDeleteAdapter later matches on.
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final String _tmpEkgLocalId;
            if (_cursor.isNull(_cursorIndexOfEkgLocalId)) {
              _tmpEkgLocalId = null;
            } else {
              _tmpEkgLocalId = _cursor.getString(_cursorIndexOfEkgLocalId);
            }
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            // Each PendingSymptom keeps its stored row id. Reinserting it through
            // pendingSymptomInsertAdapter therefore replaces that row rather than adding a new
            // one.
            _item = new PendingSymptom(_tmpRowId,_tmpEkgLocalId,_tmpId,_tmpNote);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  /**
   * Blocking read of every ekg row, unordered, into PendingEkgEntity. It rebuilds the embedded
   * AlgDetail from the nine alg_detail columns.
   */
  @Override
  public List<PendingEkgEntity> getActivityLevelEntities() {
    final String _sql = "select * from ekg";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Fails fast if this blocking read is called from within a suspending transaction.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfAlgPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "alg_package");
      final int _cursorIndexOfAlgDetermination = CursorUtil.getColumnIndexOrThrow(_cursor, "alg_determination");
      final int _cursorIndexOfAtcFileEnhanced = CursorUtil.getColumnIndexOrThrow(_cursor, "atc_url_enhanced");
      final int _cursorIndexOfAtcFileOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "atc_url_original");
      final int _cursorIndexOfBpm = CursorUtil.getColumnIndexOrThrow(_cursor, "bpm");
      final int _cursorIndexOfInverted = CursorUtil.getColumnIndexOrThrow(_cursor, "inverted");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfRecDeviceSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "rec_device_serial_number");
      final int _cursorIndexOfRecordedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "recorded_at");
      final int _cursorIndexOfRequestedQt = CursorUtil.getColumnIndexOrThrow(_cursor, "requested_qt");
      final int _cursorIndexOfAfibResult = CursorUtil.getColumnIndexOrThrow(_cursor, "alg_detail_afib_result");
      final int _cursorIndexOfAlgSuiteVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "alg_detail_alg_suite_version");
      final int _cursorIndexOfErrors = CursorUtil.getColumnIndexOrThrow(_cursor, "alg_detail_errors");
      final int _cursorIndexOfKaiResult = CursorUtil.getColumnIndexOrThrow(_cursor, "alg_detail_kai_result");
      final int _cursorIndexOfKaiVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "alg_detail_kai_version");
      final int _cursorIndexOfNoiseProbability = CursorUtil.getColumnIndexOrThrow(_cursor, "alg_detail_noise_probability");
      final int _cursorIndexOfNoiseResult = CursorUtil.getColumnIndexOrThrow(_cursor, "alg_detail_noise_result");
      final int _cursorIndexOfNsrResult = CursorUtil.getColumnIndexOrThrow(_cursor, "alg_detail_nsr_result");
      final int _cursorIndexOfNsrProbability = CursorUtil.getColumnIndexOrThrow(_cursor, "alg_detail_nsr_probability");
      // An empty ekg table gives an empty list.
      final List<PendingEkgEntity> _result = new ArrayList<PendingEkgEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PendingEkgEntity _item;
        // The embedded algorithm detail is absent when all of its columns are null
        final AlgDetail _tmpAlg_detail;
        // The detail is built when any one of its nine columns is non-null, so a partly filled
        // detail survives the round trip. A detail whose nine fields were all null comes back as
        // null, not as an AlgDetail full of nulls.
        if (!(_cursor.isNull(_cursorIndexOfAfibResult) && _cursor.isNull(_cursorIndexOfAlgSuiteVersion) && _cursor.isNull(_cursorIndexOfErrors) && _cursor.isNull(_cursorIndexOfKaiResult) && _cursor.isNull(_cursorIndexOfKaiVersion) && _cursor.isNull(_cursorIndexOfNoiseProbability) && _cursor.isNull(_cursorIndexOfNoiseResult) && _cursor.isNull(_cursorIndexOfNsrResult) && _cursor.isNull(_cursorIndexOfNsrProbability))) {
          final String _tmpAfib_result;
          if (_cursor.isNull(_cursorIndexOfAfibResult)) {
            _tmpAfib_result = null;
          } else {
            _tmpAfib_result = _cursor.getString(_cursorIndexOfAfibResult);
          }
          final String _tmpAlg_suite_version;
          if (_cursor.isNull(_cursorIndexOfAlgSuiteVersion)) {
            _tmpAlg_suite_version = null;
          } else {
            _tmpAlg_suite_version = _cursor.getString(_cursorIndexOfAlgSuiteVersion);
          }
          final String _tmpErrors;
          if (_cursor.isNull(_cursorIndexOfErrors)) {
            _tmpErrors = null;
          } else {
            _tmpErrors = _cursor.getString(_cursorIndexOfErrors);
          }
          final String _tmpKai_result;
          if (_cursor.isNull(_cursorIndexOfKaiResult)) {
            _tmpKai_result = null;
          } else {
            _tmpKai_result = _cursor.getString(_cursorIndexOfKaiResult);
          }
          final String _tmpKai_version;
          if (_cursor.isNull(_cursorIndexOfKaiVersion)) {
            _tmpKai_version = null;
          } else {
            _tmpKai_version = _cursor.getString(_cursorIndexOfKaiVersion);
          }
          final Integer _tmpNoiseProbability;
          if (_cursor.isNull(_cursorIndexOfNoiseProbability)) {
            _tmpNoiseProbability = null;
          } else {
            // The noise probability is read as an int, matching the long it was bound as, provided
            // the value fits in an int.
            _tmpNoiseProbability = _cursor.getInt(_cursorIndexOfNoiseProbability);
          }
          final String _tmpNoise_result;
          if (_cursor.isNull(_cursorIndexOfNoiseResult)) {
            _tmpNoise_result = null;
          } else {
            _tmpNoise_result = _cursor.getString(_cursorIndexOfNoiseResult);
          }
          final String _tmpNsr_result;
          if (_cursor.isNull(_cursorIndexOfNsrResult)) {
            _tmpNsr_result = null;
          } else {
            _tmpNsr_result = _cursor.getString(_cursorIndexOfNsrResult);
          }
          final Integer _tmpNsrProbability;
          if (_cursor.isNull(_cursorIndexOfNsrProbability)) {
            _tmpNsrProbability = null;
          } else {
            _tmpNsrProbability = _cursor.getInt(_cursorIndexOfNsrProbability);
          }
          _tmpAlg_detail = new AlgDetail(_tmpAfib_result,_tmpAlg_suite_version,_tmpErrors,_tmpKai_result,_tmpKai_version,_tmpNoiseProbability,_tmpNoise_result,_tmpNsr_result,_tmpNsrProbability);
        } else {
          _tmpAlg_detail = null;
        }
        final String _tmpAlg_package;
        if (_cursor.isNull(_cursorIndexOfAlgPackage)) {
          _tmpAlg_package = null;
        } else {
          _tmpAlg_package = _cursor.getString(_cursorIndexOfAlgPackage);
        }
        final String _tmpAlg_determination;
        if (_cursor.isNull(_cursorIndexOfAlgDetermination)) {
          _tmpAlg_determination = null;
        } else {
          _tmpAlg_determination = _cursor.getString(_cursorIndexOfAlgDetermination);
        }
        final String _tmpAtc_file_enhanced;
        if (_cursor.isNull(_cursorIndexOfAtcFileEnhanced)) {
          _tmpAtc_file_enhanced = null;
        } else {
          _tmpAtc_file_enhanced = _cursor.getString(_cursorIndexOfAtcFileEnhanced);
        }
        final String _tmpAtc_file_original;
        if (_cursor.isNull(_cursorIndexOfAtcFileOriginal)) {
          _tmpAtc_file_original = null;
        } else {
          _tmpAtc_file_original = _cursor.getString(_cursorIndexOfAtcFileOriginal);
        }
        final Float _tmpBpm;
        if (_cursor.isNull(_cursorIndexOfBpm)) {
          _tmpBpm = null;
        } else {
          // The value is read as a float although it was bound as a double, so for example 72.5
          // comes back as 72.5f.
          _tmpBpm = _cursor.getFloat(_cursorIndexOfBpm);
        }
        final Boolean _tmpInverted;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfInverted)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfInverted);
        }
        if (_tmp == null) {
          _tmpInverted = null;
        } else {
          // Any nonzero stored value maps to true; NULL has already become null above.
          _tmpInverted = _tmp != 0;
        }
        final String _tmpLocal_id;
        if (_cursor.isNull(_cursorIndexOfLocalId)) {
          _tmpLocal_id = null;
        } else {
          _tmpLocal_id = _cursor.getString(_cursorIndexOfLocalId);
        }
        final String _tmpRec_device_serial_number;
        if (_cursor.isNull(_cursorIndexOfRecDeviceSerialNumber)) {
          _tmpRec_device_serial_number = null;
        } else {
          _tmpRec_device_serial_number = _cursor.getString(_cursorIndexOfRecDeviceSerialNumber);
        }
        final org.joda.time.DateTime _tmpRecorded_at;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfRecordedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfRecordedAt);
        }
        // The stored text goes back through parseDate, the inverse of the formatDate call used on
        // insert.
        _tmpRecorded_at = converters.parseDate(_tmp_1);
        final boolean _tmpRequested_qt;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRequestedQt);
        // No null check is made here; the insert adapter always writes 0 or 1.
        _tmpRequested_qt = _tmp_2 != 0;
        // The detail is passed first, before the row's own columns, which matches
        // PendingEkgEntity's constructor order.
        _item = new PendingEkgEntity(_tmpAlg_detail,_tmpAlg_package,_tmpAlg_determination,_tmpAtc_file_enhanced,_tmpAtc_file_original,_tmpBpm,_tmpInverted,_tmpLocal_id,_tmpRec_device_serial_number,_tmpRecorded_at,_tmpRequested_qt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts every ekg row. count(*) always yields exactly one non-null row, so the result is the
   * count itself, for example 0 for an empty table; the null branches below do not run for this
   * query.
   */
  @Override
  public Object countUnsyncedEkgs(Continuation<? super Integer> arg0) {
    final String _sql = "select count(*) from ekg";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          // moveToFirst positions the cursor on the single count row, and column 0 holds the
          // count.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg0);
  }

  /**
   * Counts every pending_activity_level row. As with the ekg count, the result is an Integer that
   * is never null in practice.
   */
  @Override
  public Object countUnsyncedActivityLevels(Continuation<? super Integer> arg0) {
    // The count covers all linked ekgs together; there is no filter by ekg_local_id.
    final String _sql = "select count(*) from pending_activity_level";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg0);
  }

  /**
   * Counts every pending_symptom row across all ekgs. An empty table gives 0.
   */
  @Override
  public Object countUnsyncedSymptoms(Continuation<? super Integer> arg0) {
    // The query shape is the same as the other two counts; only the table differs.
    final String _sql = "select count(*) from pending_symptom";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg0);
  }

  // This DAO needs no extra type converter classes
  public static List<Class<?>> getRequiredConverters() {
    // Collections.emptyList returns a shared immutable list, so a caller that tries to add to it
    // gets an exception.
    return Collections.emptyList();
  }
}
