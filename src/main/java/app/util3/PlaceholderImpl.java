package app.util3;

import androidx.room.migration.AutoMigrationSpec;

/**
 * Has no members of its own. It only supplies an AutoMigrationSpec instance.
 */
public final class PlaceholderImpl implements AutoMigrationSpec {
}
