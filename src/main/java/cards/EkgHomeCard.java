package cards;

import com.evdabex.aliveecg.EcgRecord;

/**
 * The latest paid EKG recording.
 */
public class EkgHomeCard extends HomeCard<EcgRecord> {
    public EkgHomeCard(EcgRecord item) {
        super(item);
    }
}
