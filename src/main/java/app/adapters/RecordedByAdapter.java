/*
 * Adapts recorded-by entries for an ArrayAdapter, showing each entry's display name in one row
 * layout for both the closed view and the drop-down. getView and getDropDownView both go through
 * bindRow, which reuses or inflates the row and differs between the two modes only in padding.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.data.local.model.EcgRecordedByData;

import java.util.List;

import com.evdabex.telekardia.utils.AppUtils;

public class RecordedByAdapter  extends ArrayAdapter<EcgRecordedByData> {
    private final Activity activity;
    private final List<EcgRecordedByData> items;

    public RecordedByAdapter(Activity activity, List<EcgRecordedByData> items) {
        super(activity, LayoutIds2.recorded_by_item, items);
        this.activity = activity;
        this.items = items;
    }

    @Nullable
    @Override
    public EcgRecordedByData getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return bindRow(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, false);
    }

    /**
     * Drop-down rows get a 12dp start padding; the first row gets 8dp top and 4dp bottom, the last
     * row 8dp bottom and other rows 4dp bottom, which adds space at both ends of the list. The
     * closed view gets an 18dp start padding and no vertical padding. With a single item, position
     * 0 takes the first-row branch, so it gets 8dp top and 4dp bottom.
     */
    private View bindRow(int position, View convertView, ViewGroup parent, boolean dropDown) {
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(LayoutIds2.recorded_by_item, parent, false);
        }
        // Reads from the same list that was handed to the superclass, so positions line up with
        // getCount.
        EcgRecordedByData appType = items.get(position);
        TextView name = convertView.findViewById(ResourceIds.recorded_by_name);
        if (name != null) {
            name.setText(appType.getDisplayName());
            // 밑에 업데이트 될 패딩을 위한 기본 영향 좌우 패딩 값. 드롭다운 아니면 좌우 패딩값이 조금 넓다
            int paddingHorizontal = (int)AppUtils.dpToPx(12, activity);
            if (dropDown == false)
                paddingHorizontal = (int)AppUtils.dpToPx(18, activity);

            if (position == 0) {
                // int start, int top, int end, int bottom
                name.setPaddingRelative(paddingHorizontal, (int) AppUtils.dpToPx(dropDown ? 8 : 0, activity), 0, (int) AppUtils.dpToPx(dropDown ? 4 : 0, activity));
            } else if (position == getCount() - 1) {
                name.setPaddingRelative(paddingHorizontal, 0, 0, (int) AppUtils.dpToPx(dropDown ? 8 : 0, activity));
            } else {
                name.setPaddingRelative(paddingHorizontal, 0, 0, (int) AppUtils.dpToPx(dropDown ? 4 : 0, activity));
            }
        }
        return convertView;
    }
}
