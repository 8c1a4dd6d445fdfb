package com.evdabex.pro;

import java.util.List;

/**
 * EcgRepository calls both on the io scheduler, and save runs twice for every upload attempt.
 */
interface EcgEntityDao {
    void save(KardiaEcgEntity entity);

    List<KardiaEcgEntity> getAll();
}
