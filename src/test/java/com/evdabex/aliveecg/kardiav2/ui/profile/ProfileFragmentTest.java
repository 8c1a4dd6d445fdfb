package com.evdabex.aliveecg.kardiav2.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.evdabex.sync.AccountHelper;
import com.evdabex.sync.AliveAccountAuthenticatorActivity;
import com.evdabex.sync.Screens;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ServedAliveECGApp;
import com.evdabex.aliveecg.SplashActivity;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryJob;
import com.evdabex.aliveecg.kardiav2.ui.diary.BloodSugarActivity;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType;
import com.evdabex.onboarding.EkgDeviceOnboardingActivity;

import device.DeviceType;
import format.DateFormatter;

import org.joda.time.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The profile tab shows the user, opens its screens, saves health details and signs out to the welcome screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedAliveECGApp.class)
public class ProfileFragmentTest {

    private ActivityController<MainActivity> main;

    @Before
    public void openProfileTab() throws Exception {
        main = ProfileUser.startOnTab(false, ResourceIds.fz);
    }

    private View tab() {
        NavHostFragment host = (NavHostFragment) main.get().getSupportFragmentManager().findFragmentById(ResourceIds.Py);
        return host.getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    private String text(int id) {
        return ((TextView) tab().findViewById(id)).getText().toString();
    }

    /** Taps a row of the tab and returns the screen it starts. */
    private Intent open(int row) {
        tab().findViewById(row).performClick();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** Taps a view of a screen and builds the screen it starts. */
    private static <T extends Activity> T openFrom(Activity from, int view, Class<T> screen) throws Exception {
        Screens.tap(from.findViewById(view));
        T opened = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
        DiaryJob.settle();
        return opened;
    }

    private static View firstRow(Activity screen, int list) {
        RecyclerView rows = screen.findViewById(list);
        return rows.getAdapter().getItemCount() == 0 ? null : rows.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String firstRowText(Activity screen, int list, int text) {
        View row = firstRow(screen, list);
        return row == null ? null : ((TextView) row.findViewById(text)).getText().toString();
    }

    private static void confirm(FragmentActivity screen, String dialogTag) throws Exception {
        DiaryJob.settle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(dialogTag);
        Screens.tap(((AlertDialog) dialog.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        DiaryJob.settle();
    }

    /** Hands a finished screen's result back to the tab, as Android does on return. */
    private void returnFrom(Intent started, Activity screen) throws Exception {
        shadowOf(main.get()).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        main.pause().resume();
        DiaryJob.settle();
    }

    @Test
    public void showsTheUserAndOpensItsScreens() {
        assertEquals("Ann Lee", text(R.id.profileName));
        assertEquals(DiaryJob.account().get("email").getAsString(), text(R.id.profileEmail));
        assertEquals("Age 56 · 5' 7\"", text(R.id.profileDetails));
        int[] rows = {R.id.profileInnerCircleRow, R.id.profileDevicesRow, R.id.profileRemindersRow, R.id.profileAboutRow, R.id.profileAccountRow};
        Class<?>[] screens = {InnerCircleActivity.class, ManageDevicesActivity.class, ManageRemindersActivity.class, AboutActivity.class, ManageAccountActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), open(rows[i]).getComponent().getClassName());
        }
    }

    @Test
    public void devicesOfferToAddAnEkgDevice() throws Exception {
        // A six-lead recorder, saved and posted as its setup saves it.
        analytics.CommonDatabaseHelper.INSTANCE.insertPairedDevice(com.evdabex.ecg.record.ConsumerRecordHelper.INSTANCE
                .createRecord(device.DeviceType.TRIANGLE, "02:00:00:00:00:01", "6L", 80), true);
        ActivityController<ManageDevicesActivity> screen = Robolectric.buildActivity(ManageDevicesActivity.class, open(R.id.profileDevicesRow)).setup();
        ManageDevicesActivity devices = screen.get();
        DiaryJob.settle();
        // The EKG row's add button says what it does.
        String shown = Screens.texts(devices.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Add an EKG device"));
        // The paired recorder's row starts with its name beside its choice.
        View row = firstRow(devices, ResourceIds.ekgDeviceList);
        String name = ((TextView) row.findViewById(ResourceIds.nameText)).getText().toString();
        assertTrue(Screens.texts(row), !name.isEmpty() && Screens.texts(row).startsWith("\n" + name + "\n"));
        // Its info button shows the recorder's details.
        Screens.tap(row.findViewById(ResourceIds.infoButton));
        DiaryJob.settle();
        String details = Screens.texts(devices.getSupportFragmentManager().findFragmentByTag("DeviceInfoDialog").requireView());
        assertTrue(details, details.startsWith("Device information\n") && details.contains("Bluetooth ID: 0001\n"));
        // Turned, the screen shows the dialog again with the same details.
        screen.recreate();
        DiaryJob.settle();
        assertEquals(details, Screens.texts(screen.get().getSupportFragmentManager().findFragmentByTag("DeviceInfoDialog").requireView()));
        // The stored recorder takes the server's id, so its later changes are sent as updates.
        Screens.await(() -> java.util.concurrent.CompletableFuture.supplyAsync(() -> com.evdabex.commondatabase.CommonDatabase
                .getInstance(main.get()).getCommonDatabaseDao().getPairedDevices()).join().get(0).getServerId());
    }

    /** Without the microphone permission, choosing Kardia Mobile shows the step that asks for it. */
    @Test
    public void addingKardiaMobileWithoutTheMicrophoneAsksForIt() throws Exception {
        ManageDevicesActivity devices = openFrom(main.get(), R.id.profileDevicesRow, ManageDevicesActivity.class);
        EkgDeviceOnboardingActivity onboarding = openFrom(devices, ResourceIds.ekgAddButton, EkgDeviceOnboardingActivity.class);
        Screens.tap(Screens.row(onboarding.getWindow().getDecorView(), DeviceType.KDM.getName()));
        Screens.tap(Screens.await(() -> onboarding.findViewById(ResourceIds.requestPermissionButton)));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(onboarding).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** With Bluetooth left off, adding a 6L says it couldn't connect, and says so again once the screen turns. */
    @Test
    public void addingA6lWithBluetoothOffSaysSoAfterTheScreenTurns() throws Exception {
        shadowOf(main.get().getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ManageDevicesActivity devices = openFrom(main.get(), R.id.profileDevicesRow, ManageDevicesActivity.class);
        EkgDeviceOnboardingActivity onboarding = openFrom(devices, ResourceIds.ekgAddButton, EkgDeviceOnboardingActivity.class);
        Screens.tap(Screens.row(onboarding.getWindow().getDecorView(), DeviceType.TRIANGLE.getName()));
        ActivityController<FragmentContainerActivity> setup = Robolectric.buildActivity(FragmentContainerActivity.class,
                Screens.await(() -> shadowOf(onboarding).getNextStartedActivity())).setup();
        Screens.tap(setup.get().findViewById(ResourceIds.connect_button));
        shadowOf(setup.get()).receiveResult(shadowOf(setup.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        DiaryJob.settle();
        String shown = Screens.texts(setup.get().getSupportFragmentManager().findFragmentByTag("KcDialog").requireView());
        assertTrue(shown, shown.contains(setup.get().getString(R.string.bleErrorTitle)));
        setup.recreate();
        DiaryJob.settle();
        assertEquals(shown, Screens.texts(setup.get().getSupportFragmentManager().findFragmentByTag("KcDialog").requireView()));
    }

    @Test
    public void aboutYouRenamesTheUser() throws Exception {
        Intent started = open(R.id.profileAboutYouRow);
        FragmentContainerActivity aboutYou = Robolectric.buildActivity(FragmentContainerActivity.class, started).setup().get();
        // The form is filled from the profile: neither name's error shows.
        String form = Screens.texts(aboutYou.findViewById(android.R.id.content));
        for (int error : new int[]{ResourceIds.firstNameError, ResourceIds.lastNameError}) {
            assertFalse(form, form.contains(((TextView) aboutYou.findViewById(error)).getText()));
        }
        ((EditText) aboutYou.findViewById(ResourceIds.firstNameInput)).setText("Anna");
        aboutYou.findViewById(ResourceIds.saveButton).performClick();
        DiaryJob.settle();
        returnFrom(started, aboutYou);
        assertEquals("Anna Lee", text(R.id.profileName));
    }

    /** About You's height picker, open as the screen turns, shows again with its title. */
    @Test
    public void aboutYouHeightPickerStaysWhenTheScreenTurns() throws Exception {
        ActivityController<FragmentContainerActivity> aboutYou = Robolectric.buildActivity(FragmentContainerActivity.class, open(R.id.profileAboutYouRow)).setup();
        Screens.tap(aboutYou.get().findViewById(ResourceIds.heightText));
        DiaryJob.settle();
        String shown = Screens.texts(((DialogFragment) aboutYou.get().getSupportFragmentManager().findFragmentByTag("Height dialog")).requireView());
        aboutYou.recreate();
        DiaryJob.settle();
        String again = Screens.texts(((DialogFragment) aboutYou.get().getSupportFragmentManager().findFragmentByTag("Height dialog")).requireView());
        assertEquals(shown.split("\n")[1], again.split("\n")[1]);
    }

    @Test
    public void conditionsChosenInHealthDetailsAreSaved() throws Exception {
        UserProfile stored = UserProfile.load();
        stored.otherCardiacDescription = "Murmur";
        stored.save();
        main.pause().resume();
        DiaryJob.settle();
        Intent started = open(R.id.profileHealthDetailsRow);
        ProfileHealthDetailActivity details = Robolectric.buildActivity(ProfileHealthDetailActivity.class, started).setup().get();
        DiaryJob.settle();
        details.findViewById(ResourceIds.medicalConditionsRow).performClick();
        Intent conditionsIntent = shadowOf(details).getNextStartedActivity();
        MedicalConditionsActivity conditions = Robolectric.buildActivity(MedicalConditionsActivity.class, conditionsIntent).setup().get();
        RecyclerView list = conditions.findViewById(ResourceIds.listRecyclerView);
        assertFalse(conditions.findViewById(ResourceIds.settingsActionButton).isShown()); // a settings panel's bare button, of a binding nothing uses
        // Row 1 is angina, bit 1 of the profile's conditions.
        Screens.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(app.attrs.ViewIds.medicalConditionContainer));
        Screens.tap(conditions.findViewById(R.id.btn_pair_primary));
        shadowOf(details).receiveResult(conditionsIntent, shadowOf(conditions).getResultCode(), shadowOf(conditions).getResultIntent());
        details.onBackPressed();
        returnFrom(started, details);
        assertEquals(2, UserProfile.load().medicalConditions);
        assertEquals("Murmur", UserProfile.load().otherCardiacDescription); // untouched, so kept
    }

    @Test
    public void medicalHistoryIsSaved() throws Exception {
        Intent started = open(R.id.profileMedicalHistoryRow);
        HealthDetailsActivity history = Robolectric.buildActivity(HealthDetailsActivity.class, started).setup().get();
        ((CheckBox) history.findViewById(R.id.blood_pressure_checkbox)).setChecked(true);
        ((EditText) history.findViewById(R.id.blood_pressure_sys)).setText("130");
        ((EditText) history.findViewById(R.id.blood_pressure_dia)).setText("85");
        history.findViewById(R.id.save_button).performClick();
        returnFrom(started, history);
        UserProfile profile = UserProfile.load();
        // Bit 11 is blood_pressure among the profile's condition keys.
        assertEquals(1 << 11, profile.medicalConditions);
        assertEquals(130, profile.bloodPressureSys);
        assertEquals(85, profile.bloodPressureDia);
    }

    @Test
    public void healthMetricsTellWhenBloodSugarWasLastUpdated() throws Exception {
        MainActivity home = DiaryJob.startMain().get();
        BloodSugarActivity add = Robolectric.buildActivity(BloodSugarActivity.class, DiaryJob.add(home, DiaryEntryType.BLOOD_SUGAR)).setup().get();
        DiaryJob.pick(add, add.binding.headerBinding.secondText.getId(), 110);
        Screens.tap(add.binding.primaryButton);
        DiaryJob.settle();
        ProfileHealthDetailActivity details = openFrom(main.get(), R.id.profileHealthDetailsRow, ProfileHealthDetailActivity.class);
        DiaryJob.settle();
        String updated = ((TextView) details.findViewById(ResourceIds.healthMetricsLastUpdated)).getText().toString();
        assertTrue(updated, updated.contains(DateFormatter.forPattern("MM/dd/yyyy").format(DateTime.now())));
    }

    @Test
    public void medicationsAreAddedEditedAndRemoved() throws Exception {
        ProfileHealthDetailActivity details = openFrom(main.get(), R.id.profileHealthDetailsRow, ProfileHealthDetailActivity.class);
        MedicationsActivity medications = openFrom(details, ResourceIds.medicationsRow, MedicationsActivity.class);
        Screens.tap(medications.findViewById(ResourceIds.listActionButton));
        DiaryJob.settle();
        // The add form's labels, with no error, clear or delete button before any input.
        assertEquals("Medication name\n\nDose\n\nUnit\n\nEnter the medication's name and dose.\nAdd a medication\nSave\nmg\n",
                Screens.texts(medications.findViewById(android.R.id.content)));
        Screens.type(medications.findViewById(R.id.dropdown_input), "Aspirin");
        Screens.type(medications.findViewById(R.id.et_input), "81");
        // The unit list offers each unit, its prompt left out.
        Spinner unit = medications.findViewById(R.id.spinner_options);
        assertEquals("tablet", unit.getItemAtPosition(unit.getCount() - 1));
        unit.setSelection(unit.getCount() - 1);
        Screens.tap(medications.findViewById(R.id.btn_custom));
        DiaryJob.settle();
        medications = openFrom(details, ResourceIds.medicationsRow, MedicationsActivity.class);
        assertEquals("81 tablet", firstRowText(medications, ResourceIds.list, ResourceIds.txtSubtitle));

        Screens.tap(firstRow(medications, ResourceIds.list).findViewById(ResourceIds.editButton));
        DiaryJob.settle();
        ((EditText) medications.findViewById(R.id.et_input)).setText("100");
        Screens.tap(medications.findViewById(app.attrs.ViewIds.secondActionButton));
        DiaryJob.settle();
        medications = openFrom(details, ResourceIds.medicationsRow, MedicationsActivity.class);
        assertEquals("100 tablet", firstRowText(medications, ResourceIds.list, ResourceIds.txtSubtitle));

        Screens.tap(firstRow(medications, ResourceIds.list).findViewById(ResourceIds.editButton));
        DiaryJob.settle();
        Screens.tap(medications.findViewById(R.id.btn_negative));
        confirm(medications, "DeleteDialog");
        medications = openFrom(details, ResourceIds.medicationsRow, MedicationsActivity.class);
        assertNull(firstRowText(medications, ResourceIds.list, ResourceIds.txtSubtitle));
    }

    @Test
    public void surgeriesAreAddedEditedAndRemoved() throws Exception {
        ProfileHealthDetailActivity details = openFrom(main.get(), R.id.profileHealthDetailsRow, ProfileHealthDetailActivity.class);
        SurgicalHistoryActivity surgeries = openFrom(details, ResourceIds.surgicalHistoryRow, SurgicalHistoryActivity.class);
        String[][] added = {{"Appendectomy", "2020", "5"}, {"Knee replacement", "2008", "3"}};
        for (String[] surgery : added) {
            AddEditSurgicalHistoryActivity form = openFrom(surgeries, ResourceIds.firstButton, AddEditSurgicalHistoryActivity.class);
            // Save waits for a name and a date; the name field spans the form.
            assertFalse(form.findViewById(ResourceIds.detailFormPrimaryButton).isEnabled());
            EditText name = form.findViewById(ResourceIds.detailFormEditText);
            Screens.type(name, surgery[0]);
            assertEquals(form.findViewById(android.R.id.content).getWidth(), name.getWidth());
            // The picker shows month and year spinners alone; the surgery is dated that month's last day.
            Screens.tap(form.findViewById(ResourceIds.detailFormSummaryText));
            DatePickerDialog picker = (DatePickerDialog) Screens.shownDialog();
            for (String spinner : new String[]{"day", "month", "year"}) {
                View shown = picker.findViewById(Resources.getSystem().getIdentifier(spinner, "id", "android"));
                assertEquals(spinner, !spinner.equals("day"), shown != null && shown.isShown());
            }
            picker.updateDate(Integer.parseInt(surgery[1]), Integer.parseInt(surgery[2]) - 1, 14);
            Screens.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
            Screens.tap(form.findViewById(ResourceIds.detailFormPrimaryButton));
            DiaryJob.settle();
            surgeries = openFrom(details, ResourceIds.surgicalHistoryRow, SurgicalHistoryActivity.class);
        }
        View row = Screens.row(surgeries.findViewById(ResourceIds.recyclerView), "Appendectomy");
        assertEquals("May 31, 2020", ((TextView) row.findViewById(ResourceIds.txtSubtitle)).getText().toString());

        // The row's pencil opens the surgery's edit form; the edit reaches the server, which keeps the other surgery.
        Screens.tap(((View) row.getParent()).findViewById(ResourceIds.editButton));
        AddEditSurgicalHistoryActivity form = Robolectric.buildActivity(AddEditSurgicalHistoryActivity.class, shadowOf(surgeries).getNextStartedActivity()).setup().get();
        DiaryJob.settle();
        Screens.type(form.findViewById(ResourceIds.detailFormEditText), "Tonsillectomy");
        Screens.tap(form.findViewById(R.id.edit_actions_update));
        DiaryJob.settle();
        String served = DiaryJob.server("GET", "/api/v1/users/" + DiaryJob.account().get("public_id").getAsString() + "/surgical_history", null);
        assertEquals(served, 2, JsonParser.parseString(served).getAsJsonArray().size());
        assertTrue(served, served.contains("\"surgeryName\":\"Tonsillectomy\",\"surgeryDate\":\"May 31, 2020\"")
                && served.contains("\"surgeryName\":\"Knee replacement\",\"surgeryDate\":\"Mar 31, 2008\""));
        surgeries = openFrom(details, ResourceIds.surgicalHistoryRow, SurgicalHistoryActivity.class);

        form = openFrom(surgeries, ResourceIds.itemContainer, AddEditSurgicalHistoryActivity.class);
        Screens.tap(form.findViewById(ResourceIds.detailFormSecondaryButton));
        confirm(form, "MODAL");
        surgeries = openFrom(details, ResourceIds.surgicalHistoryRow, SurgicalHistoryActivity.class);
        assertEquals(1, ((RecyclerView) surgeries.findViewById(ResourceIds.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void allergiesAreSavedAndShownAgain() throws Exception {
        ProfileHealthDetailActivity details = openFrom(main.get(), R.id.profileHealthDetailsRow, ProfileHealthDetailActivity.class);
        for (String allergies : new String[]{"Penicillin", "Sulfa"}) {
            MedicationAllergiesActivity form = openFrom(details, ResourceIds.medicationAllergiesRow, MedicationAllergiesActivity.class);
            ((EditText) form.findViewById(ResourceIds.editInputField)).setText(allergies);
            // The binding's cancel button is the one that saves.
            Screens.tap(form.findViewById(ResourceIds.editCancelButton));
            DiaryJob.settle();
            form = openFrom(details, ResourceIds.medicationAllergiesRow, MedicationAllergiesActivity.class);
            assertEquals(allergies + ",", ((EditText) form.findViewById(ResourceIds.editInputField)).getText().toString());
        }
    }

    @Test
    public void signOutWithNothingUnsyncedEndsOnTheWelcomeScreen() throws InterruptedException {
        tab().findViewById(R.id.profileSignOutRow).performClick();
        // The log-out runs in the background after the check for unsynced data.
        SplashActivity splash = Screens.open(SplashActivity.class, main.get());
        assertFalse(AccountHelper.hasAccount(main.get()));
        Screens.open(AliveAccountAuthenticatorActivity.class, splash);
    }
}
