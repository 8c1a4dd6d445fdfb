package cards;

import com.evdabex.data.models.BpDatabaseItem;

/**
 * The latest blood pressure reading that is not deleted.
 */
public class BpHomeCard extends HomeCard<BpDatabaseItem> {
    public BpHomeCard(BpDatabaseItem item) {
        super(item);
    }
}
