/*
 * Binds one note diary entry to a list row, showing a fixed note label and an icon tinted with the
 * accent color, plus the entry's title, description and recording time.
 */
package app.diary.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.attrs.ViewIds;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.aliveecg.kardiav2.model.diary.NotesDiaryItem;
import com.evdabex.telecommunication.ColorIds;

public class NotesDiaryHolder extends RecyclerView.ViewHolder {
     TextView typeView;
     ImageView iconView;
     TextView noteTitleView;
     TextView descView;
     TextView timeView;

    public NotesDiaryHolder(View itemView) {
        super(itemView);

        typeView = itemView.findViewById(ViewIds.typeView);
        iconView = itemView.findViewById(ViewIds.iconView);
        noteTitleView = itemView.findViewById(ViewIds.noteTitleView);
        descView = itemView.findViewById(ViewIds.descView);
        // The time view is looked up by a notes-specific id, unlike the time id used by the
        // medication row.
        timeView = itemView.findViewById(ViewIds.notesTimeView);
    }

    public void bindNote(NotesDiaryItem item) {
        typeView.setText(DiaryEntryType.NOTE.toString());
        iconView.setImageDrawable(DiaryEntryType.NOTE.getIcon());
        // The tint is applied again on each bind, using the color resolved from the item view's
        // context.
        iconView.setColorFilter(itemView.getContext().getColor(ColorIds.colorAccent));
        noteTitleView.setText(item.getTitle());
        descView.setText(item.getDesc());
        timeView.setText(item.getRecordingTime());
    }
}
