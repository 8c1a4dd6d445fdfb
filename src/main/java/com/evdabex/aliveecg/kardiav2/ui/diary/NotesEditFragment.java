package com.evdabex.aliveecg.kardiav2.ui.diary;

import app.util2.ClickListener;
import app.util2.DateTimeUtil;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.repository.NotesRepository;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.viewmodel.NotesViewModel;
import com.evdabex.data.models.Notes;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Collections;

/**
 * Edit form (destination Wz) for the note held by the activity-scoped NotesViewModel, on the same
 * layout as the add form. Saving writes the same note back, so its client id replaces the stored
 * row; like adding, it needs both title and description.
 */
public class NotesEditFragment extends Fragment {

    EditText titleEdit;
    EditText descriptionEdit;

    private NotesViewModel viewModel;
    private Disposable saveSubscription;

    public NotesEditFragment() {

    }

    public void navigateBack() {
        requireActivity().onBackPressed();
    }

    void saveNote() {
        String title = titleEdit.getText().toString();
        String description = descriptionEdit.getText().toString();
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(description)) {
            return;
        }
        Notes notes = viewModel.getNotes();
        notes.setTitle(title);
        notes.setDescription(description);
        // Success and error both close the flow, as in the add form.
        saveSubscription = NotesRepository.getInstance(AliveECGApp.getAppContext())
                .pushNotesWithFallback(Collections.singletonList(notes))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::navigateBack, error -> navigateBack());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.u4, parent, false);

        titleEdit = view.findViewById(ResourceIds.hA);
        descriptionEdit = view.findViewById(ResourceIds.dA);

        view.findViewById(ResourceIds.a7).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                navigateBack();
            }
        });

        view.findViewById(ResourceIds.mF).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                saveNote();
            }
        });

        ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
        viewModel = viewModelProvider.get(NotesViewModel.class);

        Notes notes = viewModel.getNotes();
        titleEdit.setText(notes.getTitle());
        descriptionEdit.setText(notes.getDescription());

        // The date and time rows show when the note was recorded.
        View dateButtonView = view.findViewById(ResourceIds.Dd);
        View timeButtonView = view.findViewById(ResourceIds.nK);
        ((TextView) dateButtonView.findViewById(ResourceIds.aC)).setText(getString(StringResources.F));
        ((TextView) timeButtonView.findViewById(ResourceIds.aC)).setText(getString(StringResources.K));
        ((TextView) dateButtonView.findViewById(ResourceIds.bC)).setText(DateTimeUtil.formatDate(notes.getRecordedDateTime()));
        ((TextView) timeButtonView.findViewById(ResourceIds.bC)).setText(DateTimeUtil.formatTime12hJoda(notes.getRecordedDateTime()));

        return view;
    }

    @Override
    public void onDestroy() {
        if(saveSubscription != null && !saveSubscription.isDisposed()) {
            saveSubscription.dispose();
        }

        super.onDestroy();
    }
}
