/*
 * Builds PDF reports for the ECG row ids carried in an Intent, optionally password-protects them
 * through a remote service, and hands back a prepared share or view Intent. performGdprCheck is
 * the usual entry: it checks the first record's GDPR block and whether its files are local or the
 * device is online, then calls startPdfCreation. That launches a coroutine running the per-record
 * loop on the IO dispatcher. The loop collects output files in ecgFiles, attaches them to intent
 * and publishes progress through state. intent must be assigned before rowIds, the muscle filter
 * or any creation call is used, because those read it lazily.
 */
package com.evdabex.aliveecg

import common.DateFormats
import common.EcgFiles
import util.AppInfo
import network.ApiClient
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdabex.data.local.model.EcgEntity
import com.evdabex.ecg.record.EcgPdfWriter
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import events.EventStore
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import logging.Logger2
import org.joda.time.DateTime
import repository.DbRepository
import time.TimeUtils

class PdfCreateTaskViewModel(private val dbRepository: DbRepository) : ViewModel() {
    /**
     * Read once from the "row_ids" extra on first access. It is null when the extra is absent, and
     * creation then reports Failed.
     */
    val rowIds: List<Int>? by lazy { readRowIdsExtra() }
    val state: LiveData<PdfCreateState>
        get() = mutableState

    /**
     * When true, each record is marked dirty for sync before its PDF is written. reset sets it
     * back to false.
     */
    var sharing: Boolean = false

    lateinit var intent: Intent
    private val mutableState = MutableLiveData<PdfCreateState>()
    /**
     * Output PDFs gathered by one creation run, in rowIds order, leaving out records whose files
     * could not be made local. prepareShareIntent reads them, and the run clears them afterwards.
     */
    private val ecgFiles = mutableListOf<File>()
    /**
     * Handle of the current creation coroutine, so reset can cancel it.
     */
    private var job: Job? = null
    /**
     * Defaults to true when the Intent has no "muscle_filter" extra.
     */
    private val muscleFilter: Boolean by lazy { readMuscleFilterExtra() }
    /**
     * Clears the GDPR block and flags both the ECG row and its event as dirty with sync status 0,
     * also dropping the event's public id. event_row_id must be non-null, or the !! throws.
     */
    private fun markEcgAndEventDirty(ecgRec: EcgEntity) {
        with(ecgRec) {
            gdpr_blocked = 0
            ecg_dirty = 1
            ecg_sync_status = 0
            last_mod_time = TimeUtils.now().millis
            dbRepository.updateEcg(ecgRec)
            with(dbRepository.eventById(event_row_id!!)) {
                ev_date = DateTime.now().millis
                ev_deleted = 0
                ev_sync_status = 0
                ev_public_id = null
                ev_dirty = 1
                dbRepository.updateEvent(this)
            }
        }
    }

    /**
     * True only when the profile's allowGdpr value is exactly "no"; any other value counts as
     * allowed.
     */
    fun isGdprDisallowed() = UserProfile.load().allowGdpr == "no"
    /**
     * Returns to Idle and cancels any running job; ecgFiles is emptied so a later run starts
     * fresh.
     */
    fun reset() {
        mutableState.value = PdfCreateState.Idle

        ecgFiles.clear()
        sharing = false
        job?.cancel()
    }

    /**
     * Attaches the produced files to intent according to its action. SEND, SENDTO, VIEW and the
     * "PASS_FILE_IN_EXTRA" path use only the first file, while SEND_MULTIPLE attaches every file
     * as a content URI. With zero files nothing happens, yet the caller still posts Done.
     */
    private fun prepareShareIntent() {
        val num = ecgFiles.size
        if (num < 1) return

        if (Intent.ACTION_SEND == intent.action || Intent.ACTION_SENDTO == intent.action) {
            if (num > 1) Logger2.d("Unexpected number of ECGs to share. Sharing first one only.")

            val uri = FileProvider.getUriForFile(
                AliveECGApp.getAppContext(),
                "com.evdabex.aliveecg.fileprovider", ecgFiles[0])
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // Read permission on the content URI is granted to this app's own package.
            AliveECGApp.getAppContext().grantUriPermission(AliveECGApp.getAppContext().packageName, uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else if (Intent.ACTION_SEND_MULTIPLE == intent.action) {
            val packageName = AliveECGApp.getAppContext().packageName
            val uris = ArrayList<Uri>()
            for (i in 0 until num) {
                val uri2 = FileProvider.getUriForFile(
                    AliveECGApp.getAppContext(),
                    "com.evdabex.aliveecg.fileprovider", ecgFiles[i])
                AliveECGApp.getAppContext().grantUriPermission(packageName, uri2,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION)
                uris.add(uri2)
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        } else if (Intent.ACTION_VIEW == intent.action) {
            // Like the send branches, this branch builds a content URI; it is carried as the
            // Intent data with a PDF MIME type and read permission for the receiver.
            val uri = FileProvider.getUriForFile(
                AliveECGApp.getAppContext(),
                "com.evdabex.aliveecg.fileprovider", ecgFiles[0])
            intent.setDataAndType(uri, "application/pdf")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            if (num > 1) Logger2.d("Unexpected number of ECGs to view. Viewing first one only.")
        } else if (intent.hasExtra("PASS_FILE_IN_EXTRA")) {
            if (num > 1) Logger2.d("Unexpected number of ECGs to share. Sharing first one only.")

            // The File object itself travels as a Serializable extra.
            intent.putExtra("FIL_KEY", ecgFiles[0])
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun createPdfInBackgroundSuspend(password: String?) {
        // The database, disk and network calls below all block, so the whole loop runs on the IO
        // dispatcher, and state changes use postValue.
        withContext(Dispatchers.IO) {
            val ecgs = rowIds

            if (ecgs.isNullOrEmpty())
                mutableState.postValue(PdfCreateState.Failed)
            else {
                val ecgDir = EcgFiles.pdfDirectory()
                for (ecgId in ecgs) {
                    val ecgRec: EcgEntity = dbRepository.ecgById(ecgId)
                    if (sharing) markEcgAndEventDirty(ecgRec)

                    val j0: EcgRecording = AppInfo.recordByUuid(ecgRec.uuid)
                    // For a record whose stamp is S, this gives "ecg-S-clear.pdf". The final name
                    // is "ecg-S-encrypted.pdf" with a non-blank password, or "ecg-S.pdf"
                    // otherwise; a blank password counts as none.
                    val clearPdfFile = "ecg-" + AppInfo.fileStamp(j0.timestamp()) + "-clear.pdf"
                    val encPdfExtra = if(!password.isNullOrBlank()) "-encrypted" else ""
                    val pdfFilenamePass = "ecg-" + AppInfo.fileStamp(j0.timestamp()) + "$encPdfExtra.pdf"

                    val clearPdfFileObj = File(ecgDir, clearPdfFile)
                    val pdfFileObjPass = File(ecgDir, pdfFilenamePass)

                    // A record whose source files cannot be made local is skipped silently and
                    // adds no file.
                    if (ensureEcgLocal(j0)) {

                        val event = EventStore.getInstance(AliveECGApp.getAppContext())
                            .loadEvent(j0.eventId)
                            .blockingGet()

                        EcgPdfWriter.write(
                            AliveECGApp.getAppContext(),
                            clearPdfFileObj,
                            j0,
                            event,
                            j0.algorithm, muscleFilter
                        )

                        // The subject is set only for a single-record export and never replaces a
                        // subject the caller already supplied.
                        if (ecgs.size == 1) {
                            val d = TimeUtils.recordTime(j0)
                            val dateString = DateFormats.forPattern("MMM dd yyyy, h:mm:ss a").print(d)
                            if (!intent.hasExtra(Intent.EXTRA_SUBJECT)) {
                                intent.putExtra(Intent.EXTRA_SUBJECT, "EvdaBex ECG - $dateString")
                            }
                        }

                        Logger2.trace("Might apply password to PDF file %s", clearPdfFileObj)

                        // With a password, the clear PDF is uploaded as multipart form data with a
                        // password field, and the returned bytes are streamed into the final file.
                        // get() blocks and throws on failure, which startPdfCreation turns into
                        // Failed. Without a password, the clear file is just copied to the final
                        // name.
                        if (!password.isNullOrBlank()) {
                            val formPassword = MultipartBody.Part.createFormData("password", password)
                            val formFileData = MultipartBody.Part.createFormData(
                                "file",
                                pdfFileObjPass.name, clearPdfFileObj.asRequestBody("application/pdf".toMediaType())
                            )
                            ApiClient.getInstance().getService().encryptPdfDoc(
                                "RestController.autoAuthtoken",
                                formPassword, formFileData
                            ).toFuture().get().byteStream().use { input ->
                                FileOutputStream(pdfFileObjPass).use { fout ->
                                    val buffer = ByteArray(8192)
                                    var readSize: Int
                                    // Copies in 8 KB chunks until read returns 0 or -1 at end of
                                    // stream.
                                    do {
                                        readSize = input.read(buffer)
                                        Logger2.trace("downloading file: Read in %d bytes", readSize)
                                        if (readSize > 0)
                                            fout.write(buffer, 0, readSize)
                                    } while (readSize > 0)
                                }
                            }
                        } else AppInfo.copyFile(clearPdfFileObj, pdfFileObjPass)

                        ecgFiles.add(pdfFileObjPass)
                    }
                }
                // Runs once after every record is processed, so the Intent sees all produced
                // files.
                prepareShareIntent()
                mutableState.postValue(PdfCreateState.Done(intent))
            }
        }
    }

    /**
     * Returns true when the main file exists and, for a dirty recording, the correction file too.
     * A present, clean file short-circuits. Otherwise the main file is downloaded only if it is
     * missing and a sync profile exists, and a dirty recording always fetches its correction file.
     */
    private fun ensureEcgLocal(j: EcgRecording): Boolean {
        // do we have the correction files?
        val file = EcgFiles.ecgFile(j.fileName)
        // if file exists and is not dirty, then we have what we need
        if (file.exists() && !j.isDirty()) {
            return true
        }

        // nope, so get it
        val syncProfile = com.evdabex.sync.SyncProfile.load(AliveECGApp.getAppContext())
        if (syncProfile != null && !file.exists()) {
            val api = ApiClient.getInstance()
            api.downloadEcgFile(
                syncProfile.authToken(),
                j.publicId,
                false,
                file
            )
        }

        // if file is dirty, then get latest
        if (j.isDirty()) {
            val file2 = EcgFiles.correctionFile(j.fileName)
            val api = ApiClient.getInstance()
            api.downloadEcgFile(
                syncProfile!!.authToken(),
                j.publicId,
                true,
                file2
            )

            return file.exists() && file2.exists()
        }

        return file.exists()
    }
    /**
     * Only the first row id is checked; with no ids, nothing is posted. The availability test
     * mirrors ensureEcgLocal. Offline is reported only when files are missing and there is no
     * network; otherwise creation starts.
     */
    fun performGdprCheck(password: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val ecg = rowIds?.firstOrNull() ?: return@launch

            val dbEcg = dbRepository.isGdprBlocked(ecg)
            val j = AppInfo.recordById(ecg)

            if (dbEcg) {
                mutableState.postValue(PdfCreateState.GdprBlocked)
                return@launch
            }

            val ecgFileExists = EcgFiles.ecgFile(j.fileName).exists()
            val ecgFileIsDirty = j.isDirty()
            val dirtyEcgFileExists = EcgFiles.correctionFile(j.fileName).exists()
            val filesAvailable = if (ecgFileIsDirty) ecgFileExists && dirtyEcgFileExists else ecgFileExists

            if (!filesAvailable && !AliveECGApp.isNetworkValidated()) mutableState.postValue(PdfCreateState.Offline)
            else withContext(Dispatchers.Main) { startPdfCreation(password) }
        }
    }

    fun startPdfCreation(password: String?) {
        // Guards against overlapping runs, so only one job writes to ecgFiles at a time.
        if (state.value == PdfCreateState.Creating) { // already processing something and not finished yet
            return
        }
        ecgFiles.clear()
        job = viewModelScope.launch {
            mutableState.value = PdfCreateState.Creating
            // Any exception thrown by the background work ends the run as Failed.
            try {
                createPdfInBackgroundSuspend(password)
            } catch (ex: CancellationException) {
                throw ex
            } catch (ex: Exception) {
                mutableState.value = PdfCreateState.Failed
            }

            // The files are already attached to intent by this point, so the list is emptied to
            // leave no stale entries.
            ecgFiles.clear()
        }
    }


    /**
     * Requires intent to be assigned; the lateinit property throws otherwise.
     */
    private fun readRowIdsExtra()= intent.getIntegerArrayListExtra("row_ids")
    private fun readMuscleFilterExtra() = intent.getBooleanExtra("muscle_filter", true)
}
