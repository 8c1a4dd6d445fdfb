/*
 * Wraps Google Fit access: sign-in with fitness scopes, and history reads and writes of health
 * data. Callers get an account or client from the sign-in helpers, build a one-point DataSet or an
 * aggregated weight read request, then pass it with getHistoryClient's client to insertData or
 * readData. The lazily built fitnessOptions are the shared state, used for the account lookup, the
 * sign-in extension and the permission check.
 */
package app.util2

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.HistoryClient
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.HealthDataTypes
import com.google.android.gms.fitness.data.HealthFields
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.Logger2
import java.util.concurrent.TimeUnit

object GoogleFitRepository {

    /**
     * Built once on first use; grants read and write on raw and aggregated weight only.
     */
    private val fitnessOptions: FitnessOptions by lazy {
        FitnessOptions.builder()
            .addDataType(DataType.AGGREGATE_WEIGHT_SUMMARY, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.AGGREGATE_WEIGHT_SUMMARY, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE)
            .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
            .build()
    }

    /**
     * Wraps one raw blood pressure point, diastolic and systolic, stamped at recTimeMillis, in a
     * data set tied to this app's package. The heart rate and weight builders follow the same
     * steps with their own data type and field.
     */
    fun buildBloodPressureSet(context: Context, diastolic: Float, systolic: Float, recTimeMillis: Long): DataSet {
        val dataSource = DataSource.Builder()
            .setAppPackageName(context.applicationContext)
            .setDataType(HealthDataTypes.TYPE_BLOOD_PRESSURE)
            .setStreamName("com.example.healthapp")
            .setStreamName("Example Health App")
            .setType(DataSource.TYPE_RAW).build()
        val dataPoint = DataPoint.builder(dataSource)
            .setField(HealthFields.FIELD_BLOOD_PRESSURE_DIASTOLIC, diastolic)
            .setField(HealthFields.FIELD_BLOOD_PRESSURE_SYSTOLIC, systolic)
            .setTimestamp(recTimeMillis, TimeUnit.MILLISECONDS)
            .build()
        return DataSet.builder(dataSource).add(dataPoint).build()
    }

    fun buildHeartRateSet(context: Context, heartRate: Float, recTimeMillis: Long): DataSet {
        val dataSource = DataSource.Builder()
            .setAppPackageName(context.applicationContext)
            .setDataType(DataType.TYPE_HEART_RATE_BPM)
            .setStreamName("com.example.healthapp")
            .setStreamName("Example Health App")
            .setType(DataSource.TYPE_RAW).build()
        val dataPoint = DataPoint.builder(dataSource)
            .setField(Field.FIELD_BPM, heartRate)
            .setTimestamp(recTimeMillis, TimeUnit.MILLISECONDS)
            .build()
        return DataSet.builder(dataSource).add(dataPoint).build()
    }

    fun buildWeightSet(context: Context, weight: Float, recTimeMillis: Long): DataSet {
        val dataSource = DataSource.Builder()
            .setAppPackageName(context.applicationContext)
            .setDataType(DataType.TYPE_WEIGHT)
            .setStreamName("com.example.healthapp")
            .setStreamName("Example Health App")
            .setType(DataSource.TYPE_RAW).build()
        val dataPoint = DataPoint.builder(dataSource)
            .setField(Field.FIELD_WEIGHT, weight)
            .setTimestamp(recTimeMillis, TimeUnit.MILLISECONDS)
            .build()
            return DataSet.builder(dataSource).add(dataPoint).build()
    }

    /**
     * The account is looked up for fitnessOptions, so the history client and the permission check
     * both refer to weight access.
     */
    fun getSignInAccount(context: Context): GoogleSignInAccount =
        GoogleSignIn.getAccountForExtension(context, fitnessOptions)

    fun buildSignInClient(context: Context): GoogleSignInClient {
        // Asks for activity, body, blood pressure and heart rate scopes, email, profile and a
        // server auth code, and adds fitnessOptions as an extension so weight access is requested
        // in the same sign-in.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(
                Fitness.SCOPE_ACTIVITY_READ_WRITE,
                Fitness.SCOPE_BODY_READ_WRITE,
                Scope("https://www.googleapis.com/auth/fitness.blood_pressure.write"),
                Scope("https://www.googleapis.com/auth/fitness.heart_rate.write")
            )
            .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .requestProfile()
            .addExtension(fitnessOptions)
            .build()
        return  GoogleSignIn.getClient(context, gso)
    }

    fun getHistoryClient(context: Context): HistoryClient =
        Fitness.getHistoryClient(context, getSignInAccount(context))

    fun buildReadRequest(dataLimit: Int, bucketByTime: Int, fromDay: Long): DataReadRequest {
      // End is the current time in epoch milliseconds. fromDay is whole days since the epoch,
      // truncated: 1,700,000,000,000 ms gives 19675.
      val endTime = System.currentTimeMillis()
      // Aggregates weight into buckets of bucketByTime days, with at most dataLimit entries; the
      // start is fromDay times 86,400,000 ms, so a fromDay of 19675 starts at 1,699,920,000,000.
      return DataReadRequest.Builder().aggregate(DataType.TYPE_WEIGHT)
        .setLimit(dataLimit)
        .bucketByTime(bucketByTime, TimeUnit.DAYS)
        .setTimeRange(TimeUnit.DAYS.toMillis(fromDay), endTime, TimeUnit.MILLISECONDS)
        .build()
    }

    fun hasFitPermissions(context: Context): Boolean =
        GoogleSignIn.hasPermissions(getSignInAccount(context), fitnessOptions)

    /**
     * Listeners are attached to the task that is returned, so callers can add their own; a failure
     * is both sent to Crashlytics and logged.
     */
    fun insertData(historyClient: HistoryClient, dataSet: DataSet): Task<Void> =
        historyClient.insertData(dataSet)
            .addOnSuccessListener(WeightInsertLogger)
            .addOnFailureListener { exception ->
                recordException(exception)
                Logger2.shared.error(exception, "GoogleFit: There was a problem inserting the dataset.")
            }

    /**
     * Returns the task as is, with no logging on failure, unlike insertData.
     */
    fun readData(historyClient: HistoryClient, dataReadRequest: DataReadRequest): Task<DataReadResponse> =
        historyClient.readData(dataReadRequest)

   /**
    * Sends the throwable to Crashlytics as a non-fatal report; insertData's failure listener calls
    * it.
    */
   fun recordException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
}
