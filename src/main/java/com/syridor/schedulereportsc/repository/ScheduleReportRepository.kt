/*
 * Supplies the schedule report from the network and from a JSON copy in preferences, along with
 * the settings, widget broadcast, patch notification and background work built around it. The
 * report is fetched through a Retrofit service and written to one preference key as Gson JSON.
 * Every read parses that JSON again, with no copy kept in memory. Each settings property keeps a
 * field that is loaded from preferences on first read and written through on each set. Refreshes
 * run UpdateScheduleReportWorker under fixed unique work names, so repeated scheduling does not
 * pile up requests.
 */
package com.syridor.schedulereportsc.repository

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.syridor.schedulereportsc.models.ScheduleReport
import com.syridor.schedulereportsc.repository.api.ApiRepository
import com.syridor.schedulereportsc.repository.api.ApiScheduleReport
import com.syridor.schedulereportsc.services.UpdateScheduleReportWorker
import com.syridor.schedulereportsc.utils.ConstantsSchedule
import com.syridor.schedulereportsc.utils.FormatHelper
import com.syridor.schedulereportsc.utils.NotificationManagerSchedule
import com.syridor.schedulereportsc.utils.SchedulePreference
import com.syridor.schedulereportsc.widgets.ScheduleWidget

import io.reactivex.Single

import java.util.Calendar
import java.util.concurrent.TimeUnit

class ScheduleReportRepository(private val context: Context)
{
    private val apiRepository: ApiRepository

    companion object
    {
        private val TAG = ScheduleReportRepository::class.java.simpleName

        private const val UPDATE_SCHEDULE_REPORT_WORKER_PERIODIC = "UPDATE_SCHEDULE_REPORT_WORKER_PERIODIC"
        // The periodic refresh runs every 3 hours, and its unique work name is also used as its
        // tag.
        private const val UPDATE_SCHEDULE_REPORT_WORKER_PERIODIC_TIME = 3L
        private val UPDATE_SCHEDULE_REPORT_WORKER_PERIODIC_TIME_UNIT = TimeUnit.HOURS

        private const val UPDATE_SCHEDULE_REPORT_WORKER_UNIQUE = "UPDATE_SCHEDULE_REPORT_WORKER_UNIQUE"
    }

    init
    {
        apiRepository = ApiRepository()
    }

    fun getScheduleReportAPI(): Single<ScheduleReport>
    {
        // The service is obtained from ApiRepository on each call instead of being kept in a
        // field.
        val apiScheduleReport = apiRepository.getRetrofit<ApiScheduleReport>(ApiScheduleReport::class.java)

        return apiScheduleReport.getScheduleReport()
    }

    fun getScheduleReportFromData(): ScheduleReport?
    {
        val jsonStringScheduleReport: String? = SchedulePreference.getString(context, SchedulePreference.KEY_SCHEDULE_REPORT)

        return try
        {
            // Gson returns null for a null string, so a missing key gives null; malformed JSON
            // raises JsonSyntaxException, which is logged and turned into null, while other
            // exceptions are not caught.
            Gson().fromJson(jsonStringScheduleReport, ScheduleReport::class.java)
        } catch (e: JsonSyntaxException)
        {
            Log.e(TAG, e.message, e)
            null
        }
    }

    fun saveScheduleReport(scheduleReportSave: ScheduleReport?)
    {
        if (scheduleReportSave != null)
        {
            // Stamps the passed object itself with the current time before serializing it, so the
            // stored JSON records when it was saved.
            scheduleReportSave.lastUpdate = FormatHelper.formatCalToString(context, Calendar.getInstance())

            SchedulePreference.setString(context, SchedulePreference.KEY_SCHEDULE_REPORT, Gson().toJson(scheduleReportSave))
        } else
        {
            // Saving null clears the stored report, and later reads return null.
            SchedulePreference.setString(context, SchedulePreference.KEY_SCHEDULE_REPORT, null)
        }
    }

    var currentNext: Int? = null
        set(currentNext)
        {
            field = currentNext

            // The setter needs a non-null value: the field is assigned first, then !! throws on
            // null before anything is written.
            SchedulePreference.setInt(context, SchedulePreference.KEY_CURRENT_NEXT, currentNext!!)
        }
        get()
        {
            if (field == null)
                // The cache belongs to each instance, so a value written through another
                // repository instance reaches this one only while its field is still null.
                field = SchedulePreference.getInt(context, SchedulePreference.KEY_CURRENT_NEXT, 0)

            return field
        }

    var isTutoHidden: Boolean? = null
        /**
         * The private setter updates only the cache; setHideTuto writes the preference first and
         * then sets the cache to true.
         */
        private set
        get()
        {
            if (field == null)
                field = SchedulePreference.getBoolean(context, SchedulePreference.KEY_TUTO_HIDE, false)

            return field
        }


    var typeSchedule: Int? = null
        set(type)
        {
            field = type

            SchedulePreference.setInt(context, SchedulePreference.KEY_TYPE_SCHEDULE, type!!)
        }
        get()
        {
            if (field == null)
                // Defaults to TYPE_STAR_CITIZEN when nothing has been stored.
                field = SchedulePreference.getInt(context, SchedulePreference.KEY_TYPE_SCHEDULE, ConstantsSchedule.TYPE_STAR_CITIZEN)

            return field
        }

    var isUpdating: Boolean? = null
        set(isUpdating)
        {
            field = isUpdating

            SchedulePreference.setBoolean(context, SchedulePreference.KEY_IS_UPDATING, isUpdating!!)
        }
        get()
        {
            if (field == null)
                field = SchedulePreference.getBoolean(context, SchedulePreference.KEY_IS_UPDATING, false)

            return field
        }

    fun setHideTuto()
    {
        SchedulePreference.setBoolean(context, SchedulePreference.KEY_TUTO_HIDE, true)
        isTutoHidden = true
    }

    fun sendBroadcast()
    {
        val intentBroadcast = Intent(context, ScheduleWidget::class.java)
        // The explicit component delivers the DATA_CHANGED action only to the ScheduleWidget
        // receiver.
        intentBroadcast.action = ConstantsSchedule.DATA_CHANGED
        context.sendBroadcast(intentBroadcast)
    }

    fun notifyNewUpdate(newScheduleReport: ScheduleReport)
    {
        val stringLive: String? = newScheduleReport.data?.schedules?.star_citizen?.live
        // The live string may be null when the report lacks it, and it is passed on as is.
        NotificationManagerSchedule.showPatchNotesNotif(context, stringLive)
    }

    fun startPeriodicUpdateScheduleReportWorker(forceReplace: Boolean)
    {
        // REPLACE cancels the existing periodic work and enqueues this request, which restarts the
        // schedule; KEEP leaves any existing work with this name untouched.
        val policy = if (forceReplace) ExistingPeriodicWorkPolicy.REPLACE else ExistingPeriodicWorkPolicy.KEEP

        val updateScheduleReportWorkRequest = PeriodicWorkRequest.Builder(
            UpdateScheduleReportWorker::class.java,
            UPDATE_SCHEDULE_REPORT_WORKER_PERIODIC_TIME,
            UPDATE_SCHEDULE_REPORT_WORKER_PERIODIC_TIME_UNIT
        )
            .addTag(UPDATE_SCHEDULE_REPORT_WORKER_PERIODIC)
            .build()

        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(UPDATE_SCHEDULE_REPORT_WORKER_PERIODIC, policy, updateScheduleReportWorkRequest)
    }

    fun startUniqueUpdateScheduleReportWorker()
    {
        val updateScheduleReportWorkRequest = OneTimeWorkRequest.Builder(UpdateScheduleReportWorker::class.java)
            .addTag(UPDATE_SCHEDULE_REPORT_WORKER_UNIQUE)
            .build()

        // REPLACE cancels any pending or running one-time refresh with this name before enqueuing
        // the new one.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                UPDATE_SCHEDULE_REPORT_WORKER_UNIQUE,
                ExistingWorkPolicy.REPLACE,
                updateScheduleReportWorkRequest
            )
    }
}
