package intake;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evdabex.telekardia.models.network.intake.WelnoNiaDropDownListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers intake options in a drop-down, each shown by its text.
 */
public class DropDownAdapter extends ArrayAdapter<WelnoNiaDropDownListItem> {

    public DropDownAdapter(Context context, List<? extends WelnoNiaDropDownListItem> items) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<WelnoNiaDropDownListItem>(items));
    }
}
