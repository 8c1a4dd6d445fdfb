package com.evdabex.pro;

import java.util.List;

/**
 * EcgRepository calls both on the io scheduler, and insert runs twice for every upload attempt.
 */
interface EcgEntityDao {
    void insert(KardiaEcgEntity entity);

    List<KardiaEcgEntity> findDirty();
}
