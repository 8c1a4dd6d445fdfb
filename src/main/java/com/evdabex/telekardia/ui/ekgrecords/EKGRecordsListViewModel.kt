/*
 * Loads ECG records from the shared data source, groups them by date type, and publishes them as
 * selectable list items through single-fire live events. Loading starts from publishRecords when
 * no items are held yet; the listener callback stores the details, and mapToUiData builds the
 * items and attaches selection callbacks that update selectedRecord. saveSelectedRecord reports or
 * stores that selection. bookAppointment sends the selected record's ID to the appointment update
 * endpoint, then tells the data source, cast to SettingsListener, that booking succeeded.
 */
package com.evdabex.telekardia.ui.ekgrecords

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.appointment.api.AppointmentApiClient
import app.appointment.api.ServiceAccessor
import com.evdabex.telekardia.AppointmentManager
import com.evdabex.telekardia.models.EcgRecordDetail
import com.evdabex.telekardia.models.ekgrecords.EkgRecordItem
import com.evdabex.telekardia.models.network.AppointmentEkgInfo
import com.evdabex.telekardia.models.network.TeleKardiaApiDefaultResultInfo
import com.evdabex.telekardia.models.network.UpdateEkgDetailRequest
import com.evdabex.telekardia.utils.ApiErrorException
import com.evdabex.telekardia.utils.ErrorDialogHandler
import app.util2.SingleLiveEvent
import app.attrs.EcgRecordsListener
import app.attrs.ServiceComponent
import app.attrs.SettingsListener
import kotlinx.coroutines.launch
import app.api.NotesCallback

class EKGRecordsListViewModel : ViewModel() {
  /**
   * Both the service accessor and the data source come from the AppointmentManager singleton, so
   * they share its session.
   */
  private val repository: ServiceAccessor = ServiceAccessor(AppointmentManager.getInstance().session)
  private val listener: ServiceComponent = AppointmentManager.getInstance().dataSource
  private val errorLiveData: SingleLiveEvent<Throwable> = SingleLiveEvent<Throwable>()
  private val bookedLiveData: SingleLiveEvent<Boolean> = SingleLiveEvent()
  private val errorHandlerLiveData: SingleLiveEvent<ErrorDialogHandler> = SingleLiveEvent()
  private val recordsLiveData: SingleLiveEvent<List<EkgRecordItem>> = SingleLiveEvent()
  /**
   * Raw details from the data source; each load appends here rather than replacing.
   */
  private val recordDetails: MutableList<EcgRecordDetail> = ArrayList()
  private var currentSelectedRecordId: String? = null
  /**
   * Set only through an item's onItemSelected callback; it drives isSelected, getSelectedIndex,
   * saveSelectedRecord and bookAppointment.
   */
  private var selectedRecord: EkgRecordItem? = null
  private fun hasSelectedDetails(): Boolean {
    return selectedRecord?.ecgDetails != null
  }

  private val recordItems: MutableList<EkgRecordItem> = ArrayList<EkgRecordItem>()
  private val selectionLiveData: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()
  private fun loadEkgResultsMasterData(language: String) {
    this.viewModelScope.launch {
      // Clears any record stored in the manager before a fresh load.
      AppointmentManager.getInstance().ecgRecordDetail = null
      listener.loadEcgRecords(object : EcgRecordsListener {
        override fun onError(errorHandler: ErrorDialogHandler) {
          errorHandlerLiveData.setValue(errorHandler)
        }

        override fun onRecordsLoaded(recordDetailList: List<EcgRecordDetail>) {
          // After storing the details, mapToUiData turns the full recordDetails list into UI items
          // and publishes them.
          this@EKGRecordsListViewModel.recordDetails.addAll(recordDetailList)
          sortRecordDetails()
          this@EKGRecordsListViewModel.mapToUiData()
        }
      }, language)
    }
  }

  private fun mapToUiData() {
    this.viewModelScope.launch {
      // Group the records by their date type
      val map: LinkedHashMap<EcgRecordDetail.ECGDateType, MutableList<EcgRecordDetail>> =
          LinkedHashMap<EcgRecordDetail.ECGDateType, MutableList<EcgRecordDetail>>()
      // Records are bucketed by date type in first-seen order, keeping each record's position
      // within its bucket.
      for (recordDetail: EcgRecordDetail in recordDetails) {
        var detailList: MutableList<EcgRecordDetail>? =
          map[recordDetail.ecgDateType]
        if (detailList == null) {
          detailList = ArrayList<EcgRecordDetail>()
          map.put(recordDetail.ecgDateType, detailList)
        }
        detailList.add(recordDetail)
      }

      // Order the groups by the declaration order of the date types
      val sortedMap: LinkedHashMap<EcgRecordDetail.ECGDateType, MutableList<EcgRecordDetail>> =
          LinkedHashMap<EcgRecordDetail.ECGDateType, MutableList<EcgRecordDetail>>()
      // Reorders buckets by enum ordinal; for example, records A(type ordinal 2), B(ordinal 0) and
      // C(ordinal 2) become buckets {0:[B], 2:[A,C]}, giving items B, A, C.
      val rValMapList: List<MutableMap.MutableEntry<EcgRecordDetail.ECGDateType, MutableList<EcgRecordDetail>>> =
          map.entries.sortedBy { it.key.ordinal }
      for (rValList: MutableMap.MutableEntry<EcgRecordDetail.ECGDateType, MutableList<EcgRecordDetail>> in rValMapList) {
        sortedMap.put(rValList.key, rValList.value)
      }
      // Each item carries its date type's name as a string alongside its detail; recordItems is
      // appended to, not cleared.
      sortedMap.entries.map { entry ->
        entry.value.map { detail ->
          recordItems.add(EkgRecordItem(entry.key.toString(), ecgDetails = detail))
        }
      }
      for (item: EkgRecordItem in recordItems) {
        // Selection is matched by ecgRecordID, so any item sharing the selected ID reports itself
        // as selected.
        item.isSelected = { item ->
          item.ecgDetails?.ecgRecordID == selectedRecord?.ecgDetails?.ecgRecordID
        }
        // Selecting stores the item, runs its own setSelected hook, then emits whether the
        // selection has details without saving it to the manager.
        item.onItemSelected = { selectedItem ->
          selectedRecord = selectedItem
          selectedItem.setSelected.invoke(selectedItem)
          selectionLiveData.setValue(saveSelectedRecord(false))
        }
        item.onClickGraph = { selectedRecord ->  }
      }
      recordsLiveData.setValue(recordItems)

    }

  }

  private fun sortRecordDetails() {
    val onlyValidRecords = recordDetails.filter { it.ecgDateType != EcgRecordDetail.ECGDateType.EKG_UNKNOWN }
    onlyValidRecords.sortedBy { it.recordedDate }
  }

  fun bookAppointment(appointmentId: String) {
    val ecgInfo: MutableList<AppointmentEkgInfo> = ArrayList()
    // The request always holds exactly one entry, whose ID is null when nothing is selected.
    ecgInfo.add(AppointmentEkgInfo(selectedRecord?.ecgDetails?.ecgRecordID))
    val apiClient =
      AppointmentApiClient(repository.consultService)
    val updateEkgDetailRequest = UpdateEkgDetailRequest(ecgInfo)
    apiClient.updateEkgDetail(
      AppointmentManager.getInstance().session.accessToken,
      appointmentId, updateEkgDetailRequest, object : NotesCallback {
        override fun onError(throwable: Throwable) {
          // postValue hands the error to the main thread.
          errorLiveData.postValue(throwable)
        }

        override fun onNotesResult(response: TeleKardiaApiDefaultResultInfo) {
          if (response.success) {
            // A data source that does not implement SettingsListener gets its cast failure
            // rethrown with a message naming it.
            val listener: SettingsListener = try {
              AppointmentManager.getInstance().dataSource as SettingsListener
            } catch (exception: ClassCastException) {
              throw ClassCastException(
                AppointmentManager.getInstance().dataSource
                  .toString() + " must implement TeleKardiaInterfaces.TKOnAppointmentBookedListener "
              )
            }
            listener.onStatus(true, selectedRecord?.ecgDetails?.ecgRecordID)
            bookedLiveData.setValue(true)
          } else {
            // A failed response is reported through its numeric code wrapped in ApiErrorException.
            errorLiveData.setValue(ApiErrorException(response.code.toInt()))
          }
        }
      })
  }

  fun getRecordsLiveData(): LiveData<List<EkgRecordItem>> {
    return recordsLiveData
  }

  fun getSelectionLiveData(): LiveData<Boolean> {
    return selectionLiveData
  }

  fun getErrorHandlerLiveData(): LiveData<ErrorDialogHandler> {
    return errorHandlerLiveData
  }

  fun getErrorLiveData(): LiveData<Throwable> {
    return errorLiveData
  }

  /**
   * Falls back to 0 without a selection; indexOf gives -1 if the selected item is not in
   * recordItems.
   */
  fun getSelectedIndex(): Int {
    if (hasSelectedDetails()) {
      return recordItems.indexOf(selectedRecord)
    }
    return 0
  }

  fun getBookedLiveData(): LiveData<Boolean> {
    return bookedLiveData
  }

  /**
   * With saveLocal false this only reports whether the selection has details; with true it also
   * stores them in the manager.
   */
  fun saveSelectedRecord(saveLocal: Boolean): Boolean {
    if (hasSelectedDetails()) {
      if (saveLocal) {
        AppointmentManager.getInstance().ecgRecordDetail = selectedRecord?.ecgDetails
      }
      return true
    }
    return false
  }

  fun publishRecords() {
    // Items already built are republished instead of reloaded; only an empty list triggers a load
    // with language "en".
    if (recordItems.isNotEmpty()) {
      recordsLiveData.setValue(recordItems)
    } else {
      AppointmentManager.getInstance().ecgRecordDetail = null
      loadEkgResultsMasterData("en")
    }

    // Also re-emits the current selection state on every call, regardless of whether records were
    // loaded.
    selectionLiveData.setValue(saveSelectedRecord(false))
  }

  fun setSelectedRecordId(currentSelectedEkgRecordId: String?) {
    currentSelectedRecordId = currentSelectedEkgRecordId
  }
}
