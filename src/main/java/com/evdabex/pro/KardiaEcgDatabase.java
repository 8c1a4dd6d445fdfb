package com.evdabex.pro;

/**
 * ecgDao is implemented in KardiaEcgDatabase_Impl, which builds one EcgProDao per database
 * instance.
 */
abstract class KardiaEcgDatabase extends o0.s_2 {
    public abstract EcgEntityDao ecgDao();
}
