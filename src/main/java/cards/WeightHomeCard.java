package cards;

import com.evdabex.data.models.WeightItem;

/**
 * The latest visible weight entry.
 */
public class WeightHomeCard extends HomeCard<WeightItem> {
    public WeightHomeCard(WeightItem item) {
        super(item);
    }
}
