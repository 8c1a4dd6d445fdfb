/*
 * Shows a bottom sheet where the user picks several entries from a list passed in the fragment
 * arguments, then hands the choice back to the screen that opened it through that screen's
 * SavedStateHandle. onCreateView reads the arguments and wires the buttons. onActivityCreated
 * builds the list items through HealthDetailsMultiSelectListViewModel, and the Done click reads
 * the selection back from those same items. In family-history mode the chosen ids are written into
 * the passed WelnoNiaFamilyHistoryInfo and only a notify flag is sent; otherwise the id list
 * itself is sent. Every dismissal also sets a dismiss flag on the previous back stack entry.
 */
package com.evdabex.telekardia.ui.intakeform.dialog;

import com.evdabex.aliveecg.LayoutIds;
import app.attrs.ViewIds;

import adapter.MultiSelectAdapter;

import resources.BottomSheetIds;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.telekardia.models.network.intake.WelnoNiaDropDownListItem;
import com.evdabex.telekardia.models.network.intake.WelnoNiaFamilyHistoryInfo;
import com.evdabex.telekardia.models.network.intake.WelnoNiaMultiSelectDropDownData;
import com.evdabex.telekardia.models.network.intake.WelnoNiaMultiSelectListItem;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

public class HealthDetailsMultiSelectDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private TextView titleView;
    private ImageView closeButton;
    private RecyclerView recyclerView;
    private Button doneButton;
    BottomSheetDialog dialog;
    /**
     * Ids that start out selected, read from the drop-down data in onCreateView; an entry whose id
     * matches one of these is built as selected.
     */
    private List<Integer> selectedIds;
    private List<WelnoNiaDropDownListItem> dropDownItems;
    /**
     * The same list object that is handed to the adapter, so Done reads whatever selection state
     * the items carry at that moment rather than the initial selectedIds.
     */
    private List<WelnoNiaMultiSelectListItem> selectedItems;
    private MultiSelectAdapter adapter;
    private  HealthDetailsMultiSelectListViewModel viewModel;
    /**
     * Read from the arguments in onCreateView; when true, Done writes into familyHistoryInfo
     * instead of returning an id list.
     */
    private boolean isFamilyHistory;
    /**
     * Stays null unless the family-history flag is set; if it is still null on Done in that mode,
     * the opener gets nothing but the dismiss flag.
     */
    private WelnoNiaFamilyHistoryInfo familyHistoryInfo = null;

    /**
     * Needs recyclerView, dropDownItems and selectedIds from onCreateView as well as viewModel,
     * which is why it runs from onActivityCreated, after both have been set.
     */
    private void setupList() {
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
        List<WelnoNiaMultiSelectListItem> tempSelectedItems = viewModel.buildItems(dropDownItems, selectedIds);
        adapter = new MultiSelectAdapter(tempSelectedItems, getContext());
        recyclerView.setAdapter(adapter);
        selectedItems = tempSelectedItems;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(HealthDetailsMultiSelectListViewModel.class);
        setupList();

    }

    @Override
    public void onClick(View v) {
        final NavController navController = androidx.navigation.fragment.NavHostFragment.findNavController(this);
        if (v.getId() == ViewIds.close_button) {
            dismiss();
        } else if (v.getId() == ViewIds.done_button) {   // DONE BUTTON
            // Send the selected ids back to the previous destination
            if (!isFamilyHistory) {
                // The previous back stack entry is the screen that opened this sheet. It receives
                // the ids of the selected items in list order: items 3, 5 and 7 with 5 and 7
                // ticked give [5, 7].
                navController.getPreviousBackStackEntry().getSavedStateHandle().set("arg_multi_select_bottom_dialog_selections", viewModel.getSelectedIds(selectedItems));
            } else {
                if (this.familyHistoryInfo != null) {
                    // Overwrites the member selection on the family-history entry; the parent is
                    // only told to refresh and gets no ids.
                    this.familyHistoryInfo.setSelectedMembers(viewModel.getSelectedIds(selectedItems));
                    // notify the parent fragment
                    navController.getPreviousBackStackEntry().getSavedStateHandle().set("arg_multi_select_bottom_dialog_notify", true);
                }
            }
            // dismiss also triggers onDismiss, so the previous entry receives the dismiss flag
            // after the selection or notify value.
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(BottomSheetIds.bottom_sheet);
                int _height = requireActivity().getResources().getDisplayMetrics().heightPixels;
                // The peek height is 80% of the display height, truncated to an int: a 2400 px
                // tall screen gives 1920 px, so the sheet opens mostly expanded.
                int minHeight = (int) (_height * 0.80);
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(minHeight);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.dialog_generic_multiselect, container, false);
        closeButton = rootView.findViewById(ViewIds.close_button);
        titleView = rootView.findViewById(ViewIds.title_text);
        recyclerView = rootView.findViewById(ViewIds.multi_select_list);
        doneButton = rootView.findViewById(ViewIds.done_button);

        // Read the dialog arguments
        Bundle intent = getArguments();
        // The title and the drop-down data are required arguments; the family-history info is read
        // only when the flag below is true.
        String title = intent.getString("arg_multi_select_dialog_title");

        WelnoNiaMultiSelectDropDownData dropDownData = (WelnoNiaMultiSelectDropDownData) intent.getSerializable("arg_multi_select_dialog_drop_down_list");
        selectedIds = dropDownData.getSelections();
        dropDownItems = dropDownData.getItems();

        // getBoolean returns false when the key is absent, so callers that omit it get plain
        // id-list mode.
        isFamilyHistory = intent.getBoolean("arg_is_multi_select_family_history");
        if (isFamilyHistory) {
            familyHistoryInfo = (WelnoNiaFamilyHistoryInfo) intent.getSerializable("arg_multi_select_family_history_info");
        }

        // Setup UI
        titleView.setText(title);
        closeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        final NavController navController = androidx.navigation.fragment.NavHostFragment.findNavController(this);
        // Set on every dismissal, whether through Close, Done, a swipe or an outside tap, so the
        // opener can tell the sheet has closed.
        navController.getPreviousBackStackEntry().getSavedStateHandle().set("arg_multi_select_bottom_dialog_dismiss", true);
        super.onDismiss(dialogInterface);
    }
}
