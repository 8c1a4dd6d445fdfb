package com.evdabex.aliveecg.kardiav2.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.aliveecg.kardiav2.viewmodel.ProfileViewModel;
import com.evdabex.data.models.TranscriptionStatus;
import com.evdabex.ecg.record.EcgRecordTooltips;
import com.evdabex.sync.SyncManager;
import com.evdabex.telekardia.utils.AppUtils;

import app.data.EcgCursorFactory;
import app.database.wrapper.AliveDaoFacade;
import app.dialog.AlertDialogFragment;
import app.dialog2.AppDialogs;
import app.util2.ClickListener;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;

/**
 * The profile tab: the user's name and details, and rows that open the profile screens. Health
 * details come back as a result and are saved through ProfileViewModel; signing out first checks
 * the two stores for data not yet synced. ProfileFragmentFieldInjector sets both stores when the
 * fragment attaches.
 */
public class ProfileFragment extends HiltProfileFragmentBase {
    AliveDaoFacade aliveDaoFacade;
    EcgCursorFactory ecgCursorFactory;

    private ProfileViewModel viewModel;
    private MainActivityViewModel mainViewModel;
    private TextView nameView, emailView, detailsView;
    private Disposable signOutCheck;

    private final ActivityResultLauncher<Intent> healthDetailsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onHealthDetailsResult);
    private final ActivityResultLauncher<Intent> medicalHistoryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onMedicalHistoryResult);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile, container, false);
        nameView = root.findViewById(R.id.profileName);
        emailView = root.findViewById(R.id.profileEmail);
        detailsView = root.findViewById(R.id.profileDetails);

        viewModel = new ViewModelProvider(requireActivity()).get(ProfileViewModel.class);
        viewModel.getProfileLiveData().observe(getViewLifecycleOwner(), this::showProfile);
        mainViewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
        mainViewModel.stepValue.observe(getViewLifecycleOwner(), step -> onStepChanged(root, step));

        onRowClick(root, R.id.profileAboutYouRow, this::openAboutYou);
        onRowClick(root, R.id.profileHealthDetailsRow, this::openHealthDetails);
        onRowClick(root, R.id.profileMedicalHistoryRow, this::openMedicalHistory);
        onRowClick(root, R.id.profileInnerCircleRow, () -> open(InnerCircleActivity.class));
        onRowClick(root, R.id.profileDevicesRow, () -> open(ManageDevicesActivity.class));
        onRowClick(root, R.id.profileRemindersRow, () -> open(ManageRemindersActivity.class));
        onRowClick(root, R.id.profileAboutRow, () -> open(AboutActivity.class));
        onRowClick(root, R.id.profileAccountRow, () -> open(ManageAccountActivity.class));
        onRowClick(root, R.id.profileSignOutRow, this::signOut);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The about-you and account screens save the profile themselves, so it is read again here.
        viewModel.observeUserProfile();
    }

    @Override
    public void onDestroy() {
        if (signOutCheck != null) {
            signOutCheck.dispose();
        }
        super.onDestroy();
    }

    private static void onRowClick(View root, int id, Runnable action) {
        root.findViewById(id).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                action.run();
            }
        });
    }

    private void open(Class<? extends Activity> screen) {
        startActivity(new Intent(requireContext(), screen));
    }

    private void showProfile(UserProfile profile) {
        nameView.setText(getString(R.string.profile_name, profile.firstName, profile.lastName));
        emailView.setText(profile.email);
        detailsView.setText(getString(R.string.profile_details,
                AppUtils.formatAge(System.currentTimeMillis(), profile.dob),
                AppUtils.formatHeight(requireContext(), (int) profile.height)));
    }

    /** AboutYouFragment, FragmentContainerActivity's default page, edits the fields passed here. */
    private void openAboutYou() {
        UserProfile profile = viewModel.getProfileLiveData().getValue();
        if (profile == null) return;
        Intent intent = new Intent(requireContext(), FragmentContainerActivity.class);
        intent.putExtra("email", profile.email);
        intent.putExtra("firstname", profile.firstName);
        intent.putExtra("lastname", profile.lastName);
        intent.putExtra("dob", profile.dob);
        intent.putExtra("height", profile.height);
        intent.putExtra("gender", profile.gender);
        intent.putExtra("race", profile.race);
        intent.putExtra("address", profile.mailingAddress);
        startActivity(intent);
    }

    private void openHealthDetails() {
        ProfileViewModel.ProfileForm form = viewModel.getProfileForm();
        if (form == null) return;
        Intent intent = new Intent(requireContext(), ProfileHealthDetailActivity.class);
        intent.putExtra("medical_conditions", form.medicalConditions);
        intent.putExtra("other_cardiac_desc", form.otherCardiacDesc);
        healthDetailsLauncher.launch(intent);
    }

    /** The conditions screen's bundle, when it was saved, replaces the profile's conditions. */
    private void onHealthDetailsResult(ActivityResult result) {
        ProfileViewModel.ProfileForm form = viewModel.getProfileForm();
        Bundle conditions = result.getData() == null ? null
                : result.getData().getBundleExtra("medical_condition_bundle");
        if (form != null && conditions != null) {
            form.medicalConditions = conditions.getInt("medical_conditions");
            form.otherCardiacDesc = conditions.getString("other_cardiac_desc");
            viewModel.saveProfile(form);
        }
    }

    /** HealthDetailsActivity edits the profile form's fields and returns them under the same keys. */
    private void openMedicalHistory() {
        ProfileViewModel.ProfileForm form = viewModel.getProfileForm();
        if (form == null) return;
        Intent intent = new Intent(requireContext(), HealthDetailsActivity.class);
        intent.putExtra("medical_conditions", form.medicalConditions);
        intent.putExtra("blood_pressure_sys", form.bloodPressureSys);
        intent.putExtra("blood_pressure_dia", form.bloodPressureDia);
        intent.putExtra("cholesterol_total", form.cholesterolTotal);
        intent.putExtra("cholesterol_hdl", form.cholesterolHdl);
        intent.putExtra("other_cardiac_desc", form.otherCardiacDesc);
        intent.putExtra("other_arrhythmia_desc", form.otherArrhythmiaDesc);
        medicalHistoryLauncher.launch(intent);
    }

    private void onMedicalHistoryResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            viewModel.saveProfile(new ProfileViewModel.ProfileForm(result.getData().getExtras()));
        }
    }

    /** The stores are read off the main thread; unsynced data asks before logging out. */
    private void signOut() {
        signOutCheck = Single.fromCallable(this::hasUnsyncedData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::confirmSignOut, e -> Logger2.error(e, "Checking unsynced data failed"));
    }

    private boolean hasUnsyncedData() {
        return UserProfile.isDirty() || ecgCursorFactory.hasPendingChanges()
                || hasRows(aliveDaoFacade.queryByTranscriptionStatus(TranscriptionStatus.NEED_UPLOAD.ordinal()))
                || hasRows(aliveDaoFacade.queryRowsCursor());
    }

    private static boolean hasRows(Cursor cursor) {
        boolean rows = cursor != null && cursor.getCount() > 0;
        AppUtils.closeQuietly(cursor);
        return rows;
    }

    private void confirmSignOut(boolean unsynced) {
        BaseActivity activity = (BaseActivity) requireActivity();
        if (!unsynced) {
            activity.logout(false);
            return;
        }
        AppDialogs.showAlert(activity, AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG,
                getString(R.string.unsynced_data_title), getString(R.string.unsynced_data_message),
                getString(R.string.log_out), getString(R.string.sync_first), getString(R.string.cancel),
                new AlertDialogFragment.AlertDialogListener() {
                    @Override
                    public void onPositive(View view) {
                        activity.logout(false);
                    }

                    @Override
                    public void onNegative(View view) {
                        SyncManager.getInstance().startSync();
                    }
                });
    }

    /** The tour's profile step points at the inner circle row, with the rest of the tab dimmed. */
    private void onStepChanged(View root, MainActivityViewModel.StepValue step) {
        if (step == MainActivityViewModel.StepValue.STEP_VALUE_8_NEXT) {
            new EcgRecordTooltips(mainViewModel).showProfileTooltip(this,
                    requireActivity().findViewById(ResourceIds.bottomNavigation),
                    root.findViewById(R.id.profileInnerCircleRow), (ConstraintLayout) root);
            mainViewModel.stepValue.setValue(MainActivityViewModel.StepValue.STEP_VALUE_NONE);
        }
    }
}
