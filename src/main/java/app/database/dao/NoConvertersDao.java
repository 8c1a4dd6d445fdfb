/*
 * Declares a DAO type with no required converter classes, reported through an empty list.
 */
package app.database.dao;

import java.util.Collections;
import java.util.List;

public final class NoConvertersDao implements EmptyDao {
    public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
    }
}
