/*
 * Fetches the schedule report, keeps the stored copy in step with it and passes the repository's
 * settings through to callers. getScheduleReport raises the repository's updating flag. For each
 * emitted report it either saves the report and notifies when the live version changed, or falls
 * back to the stored copy when the report has an error. The success path and a thrown error both
 * lower the flag and broadcast to the widget. All other methods delegate to one repository
 * instance built from the given context.
 */
package com.syridor.schedulereportsc.interactor

import android.content.Context
import android.util.Log

import com.syridor.schedulereportsc.models.OptionalResult
import com.syridor.schedulereportsc.models.ScheduleReport
import com.syridor.schedulereportsc.repository.ScheduleReportRepository

import io.reactivex.Single

class ScheduleReportInteractor(context: Context)
{
    companion object
    {
        private val TAG: String = ScheduleReportRepository::class.java.simpleName
    }

    private val scheduleReportRepository: ScheduleReportRepository

    init
    {
        scheduleReportRepository = ScheduleReportRepository(context)
    }

    fun getScheduleReport(): Single<OptionalResult<ScheduleReport>>
    {
        // The flag is raised when this method is called, not when the returned Single is
        // subscribed.
        scheduleReportRepository.isUpdating = true
        return scheduleReportRepository.getScheduleReportAPI()
            .flatMap {
                val optionalScheduleReport: OptionalResult<ScheduleReport> =
                    OptionalResult(it)

                if (!it.hasError()) {
                    // The stored copy must be read before saveScheduleReport overwrites it; in the
                    // other order the new report would be compared with itself and never notify.
                    if (checkIsNewUpdateSC(
                            scheduleReportRepository.getScheduleReportFromData(),
                            it
                        )
                    )
                        scheduleReportRepository.notifyNewUpdate(it)
                    scheduleReportRepository.saveScheduleReport(it)
                } else {
                    // On an error report the caller gets the last saved report instead, which is
                    // null when nothing was saved or the stored JSON failed to parse.
                    optionalScheduleReport.result =
                        scheduleReportRepository.getScheduleReportFromData()
                }

                scheduleReportRepository.isUpdating = false
                scheduleReportRepository.sendBroadcast()

                return@flatMap Single.just(optionalScheduleReport)
            }
            .doOnError {
                // Thrown errors, whether from the request or from the steps above, still reach the
                // subscriber after the flag is lowered here.
                Log.e(TAG, it.message, it)

                scheduleReportRepository.isUpdating = false
                scheduleReportRepository.sendBroadcast()
            }
    }

    fun getScheduleReportFromData(): ScheduleReport?
    {
        return scheduleReportRepository.getScheduleReportFromData()
    }

    fun getTypeSchedule(): Int
    {
        // The repository getter first fills a null field from preferences with a default, so this
        // throw is reached only if that lookup itself yields null.
        return scheduleReportRepository.typeSchedule ?: throw NullPointerException()
    }

    fun setTypeSchedule(type: Int)
    {
        scheduleReportRepository.typeSchedule = type
    }

    fun getCurrentNext(): Int
    {
        return scheduleReportRepository.currentNext ?: throw NullPointerException()
    }

    fun setCurrentNext(currentNext: Int)
    {
        scheduleReportRepository.currentNext = currentNext
    }

    fun setHideTuto()
    {
        scheduleReportRepository.setHideTuto()
    }

    fun isTutoHidden(): Boolean
    {
        return scheduleReportRepository.isTutoHidden ?: throw NullPointerException()
    }

    fun setUpdating()
    {
        scheduleReportRepository.isUpdating = true
    }

    fun isUpdating(): Boolean
    {
        return scheduleReportRepository.isUpdating ?: throw NullPointerException()
    }

    // A new update is only reported when both reports carry a live version and it changed
    private fun checkIsNewUpdateSC(scheduleReport: ScheduleReport?, newScheduleReport: ScheduleReport?): Boolean
    {
        // For example, a stored live "3.17" and a fetched "3.18" give true; a first fetch with
        // nothing stored gives false, so no notification is shown.
        if (scheduleReport?.data?.schedules?.star_citizen?.live != null && newScheduleReport?.data?.schedules?.star_citizen?.live != null)
            return scheduleReport.data?.schedules?.star_citizen?.live != newScheduleReport.data?.schedules?.star_citizen?.live

        return false
    }

    fun startPeriodicUpdateScheduleReportWorker(forceReplace: Boolean)
    {
        scheduleReportRepository.startPeriodicUpdateScheduleReportWorker(forceReplace)
    }

    fun startUniqueUpdateScheduleReportWorker()
    {
        scheduleReportRepository.startUniqueUpdateScheduleReportWorker()
    }
}
