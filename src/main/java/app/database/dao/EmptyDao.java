package app.database.dao;

/**
 * A DAO type of the TeleKardia database that declares no queries.
 */
public interface EmptyDao {
}
