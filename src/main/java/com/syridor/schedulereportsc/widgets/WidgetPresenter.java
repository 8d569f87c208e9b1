/*
 * Fills a widget's RemoteViews from a ScheduleReport and the state held by
 * ScheduleReportInteractor, then wires the click targets back to ScheduleWidget as broadcasts.
 * present picks presentSC or presentSQ42 from the stored schedule type. presentSC gets the current
 * entry through getNextSchedules, which can reset the stored index, and uses getMaxNext to decide
 * arrow visibility. The private setters and show/hide helpers each touch one view id, so the
 * layout decisions sit in the two present methods. Nothing is cached between calls, and each call
 * reads interactor state afresh.
 */
package com.syridor.schedulereportsc.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.syridor.schedulereportsc.R;
import com.syridor.schedulereportsc.interactor.ScheduleReportInteractor;
import com.syridor.schedulereportsc.models.ScheduleReport;
import com.syridor.schedulereportsc.models.data.schedules.Schedules;
import com.syridor.schedulereportsc.models.data.schedules.nexts.NextSchedules;
import com.syridor.schedulereportsc.models.data.schedules.nexts.infos.Category;
import com.syridor.schedulereportsc.utils.ConstantsSchedule;
import com.syridor.schedulereportsc.utils.FormatHelper;

import java.util.Calendar;
import java.util.Objects;

public class WidgetPresenter {
    /**
     * Base of the data URI put on each click intent. The target view's resource id is appended as
     * the last path segment.
     */
    private final static String WIDGET_URI_ID = "WIDGET://widget/id";

    /**
     * TYPE_STAR_CITIZEN shows Star Citizen data, and any other value shows the Squadron 42
     * placeholder. Click targets are wired afterward in both cases.
     */
    public void present(final Context context, final ScheduleReportInteractor interactor, final ScheduleReport scheduleReport, final RemoteViews widget, final int[] appWidgetIds) {
        if (interactor.getTypeSchedule() == ConstantsSchedule.TYPE_STAR_CITIZEN) {
            presentSC(context, interactor, scheduleReport, widget);
        } else {
            presentSQ42(context, interactor, scheduleReport, widget);
        }

        // each intent gets its own data URI so the pending intents are kept distinct
        final Intent intent = new Intent(context, ScheduleWidget.class);
        intent.setAction(ScheduleWidget.ACTION_FORCE_REFRESH);
        // Every click intent carries the full id array, not just one widget's id.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intent.setData(Uri.withAppendedPath(Uri.parse(WIDGET_URI_ID), String.valueOf(R.id.widget_schedule_btn_update)));
        // FLAG_UPDATE_CURRENT keeps an existing matching pending intent but replaces its extras,
        // so the id array stays current across redraws.
        widget.setOnClickPendingIntent(R.id.widget_schedule_layout_update, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        final Intent intentActivity = new Intent(context, ScheduleWidget.class);
        intentActivity.setAction(ScheduleWidget.ACTION_OPEN_ACTIVITY);
        intentActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intentActivity.setData(Uri.withAppendedPath(Uri.parse(WIDGET_URI_ID), String.valueOf(R.id.widget_schedule_layout_open_activity)));
        // One pending intent serves two views, so tapping either the title or the open-activity
        // area sends ACTION_OPEN_ACTIVITY.
        final PendingIntent intentPending = PendingIntent.getBroadcast(context, 1, intentActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setOnClickPendingIntent(R.id.widget_schedule_title, intentPending);
        widget.setOnClickPendingIntent(R.id.widget_schedule_layout_open_activity, intentPending);

        final Intent intentSwitch = new Intent(context, ScheduleWidget.class);
        intentSwitch.setAction(ScheduleWidget.ACTION_SWITCH_TYPE);
        intentSwitch.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intentSwitch.setData(Uri.withAppendedPath(Uri.parse(WIDGET_URI_ID), String.valueOf(R.id.widget_type_schedule)));
        // Request codes 0 to 4 also differ per target, alongside the appended view ids.
        widget.setOnClickPendingIntent(R.id.widget_type_schedule, PendingIntent.getBroadcast(context, 2, intentSwitch, PendingIntent.FLAG_UPDATE_CURRENT));

        final Intent intentArrowBack = new Intent(context, ScheduleWidget.class);
        intentArrowBack.setAction(ScheduleWidget.ACTION_ARROW_BACK);
        intentArrowBack.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intentArrowBack.setData(Uri.withAppendedPath(Uri.parse(WIDGET_URI_ID), String.valueOf(R.id.widget_arrow_back)));
        // Back and next clicks only change the stored index in ScheduleWidget. The entry they show
        // is chosen on the following redraw by getNextSchedules.
        widget.setOnClickPendingIntent(R.id.widget_arrow_back, PendingIntent.getBroadcast(context, 3, intentArrowBack, PendingIntent.FLAG_UPDATE_CURRENT));

        final Intent intentArrowNext = new Intent(context, ScheduleWidget.class);
        intentArrowNext.setAction(ScheduleWidget.ACTION_ARROW_NEXT);
        intentArrowNext.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intentArrowNext.setData(Uri.withAppendedPath(Uri.parse(WIDGET_URI_ID), String.valueOf(R.id.widget_arrow_next)));
        widget.setOnClickPendingIntent(R.id.widget_arrow_next, PendingIntent.getBroadcast(context, 4, intentArrowNext, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void presentSC(final Context context, final ScheduleReportInteractor interactor, final ScheduleReport scheduleReport, final RemoteViews widget) {
        // Stays null unless the report, its data and its schedules are all present, because
        // getNextSchedules throws on missing data. A null here leads to the start-prompt branch at
        // the end.
        NextSchedules nextSchedule = null;
        if (scheduleReport != null && scheduleReport.getData() != null && scheduleReport.getData().schedules != null) {
            nextSchedule = this.getNextSchedules(interactor, scheduleReport);
        }
        // Read only after getNextSchedules, which may have stored 0 in place of an out-of-range
        // index. Reading it earlier would return the old value.
        final int currentNextId = interactor.getCurrentNext();

        this.setViewType(widget, context.getString(R.string.star_citizen));

        if (scheduleReport != null && scheduleReport.getData() != null && scheduleReport.getData().schedules != null && scheduleReport.getData().schedules.star_citizen != null) {
            // Falls back to the default text when star_citizen or its live value is missing.
            this.setActuallyPublicLive(widget, scheduleReport.getData().schedules.star_citizen.live != null ? context.getString(R.string.txt_public_live, scheduleReport.getData().schedules.star_citizen.live) : context.getString(R.string.txt_public_live_default));
        } else {
            this.setActuallyPublicLive(widget, context.getString(R.string.txt_public_live_default));
        }

        // A next entry without a name is treated like no entry at all.
        if (nextSchedule != null && nextSchedule.name != null) {
            this.setTitle(widget, nextSchedule.name);

            if (nextSchedule.infos.status != null) {
                // A null status clears the status line instead of leaving the layout's text.
                this.setTitleStatus(widget, context.getString(R.string.txt_schedule_status, nextSchedule.infos.status.getText(context)));
            } else {
                this.setTitleStatus(widget, null);
            }

            if (scheduleReport.getData() != null && scheduleReport.getData().schedules != null) {
                // Uses the ptu value when present and the default PTU text otherwise. The line is
                // then made visible, while presentSQ42 hides it.
                this.setPTU(widget, scheduleReport.getData().schedules.star_citizen.ptu != null ? context.getString(R.string.txt_ptu, scheduleReport.getData().schedules.star_citizen.ptu) : context.getString(R.string.txt_ptu_default));
            } else {
                this.setPTU(widget, context.getString(R.string.txt_ptu_default));
            }
            this.showPTU(widget);

            if (scheduleReport.getLastUpdate() == null) {
                this.setLastDateUpdate(widget, "-");
            } else {
                final Calendar lastDate = FormatHelper.formatStringToCal(context, scheduleReport.getLastUpdate());
                // Fills widget_str_last_update with the day of month, the short month name in the
                // configuration's locale, and the hours text from FormatHelper.
                this.setLastDateUpdate(widget, context.getString(R.string.widget_str_last_update, lastDate.get(Calendar.DAY_OF_MONTH), lastDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, context.getResources().getConfiguration().locale), FormatHelper.formatCalHoursToString(context, lastDate)));
            }

            this.showViewIconLoading(widget, interactor.isUpdating());

            if (scheduleReport.getData() != null && scheduleReport.getData().schedules != null) {
                // Back is hidden at index 0. Next stays visible while the index is below the last
                // index. With 3 entries the last index is 2, so indexes 0 and 1 show it and 2
                // hides it.
                if (currentNextId == 0) {
                    this.hideArrowBack(widget);
                } else {
                    this.showArrowBack(widget);
                }

                if (currentNextId < this.getMaxNext(scheduleReport, ConstantsSchedule.TYPE_STAR_CITIZEN)) {
                    this.showArrowNext(widget);
                } else {
                    this.hideArrowNext(widget);
                }
            } else {
                this.hideArrowBack(widget);
                this.hideArrowNext(widget);
            }

            this.showNextPublicLive(widget);
            // There are three cases. With neither date, the default text is shown. A released date
            // wins even when an estimate is also present. Otherwise the estimated month and year
            // are shown.
            if (nextSchedule.infos.released == null && nextSchedule.infos.estimate_period == null) {
                this.setNextPublicLive(widget, context.getString(R.string.txt_next_public_live_default));
            } else if (nextSchedule.infos.released != null) {
                this.setNextPublicLive(widget, context.getString(R.string.txt_released, FormatHelper.formatCalDateMediumToString(context, FormatHelper.formatDateStringToCal(context, nextSchedule.infos.released))));
            } else {
                this.setNextPublicLive(widget, context.getString(R.string.txt_next_public_live, FormatHelper.formatMonthYearStringToReadableString(context, nextSchedule.infos.estimate_period)));
            }

            // Stays null until the first category, so the newline goes only between entries. An
            // empty categories list leaves it null and the section is hidden.
            StringBuilder featuresBuilder = null;
            if (nextSchedule.infos.categories != null) {
                for (Category category : nextSchedule.infos.categories) {
                    // Missing counts are read as 0. Example: tentatives 2, committed 3 and
                    // released 1 give a total of 5 and the full format with 1, 3 and 5. Tentatives
                    // and committed both 0 give a total of 0 and the released-only format.
                    final int tentatives = category.tentatives == null ? 0 : category.tentatives;
                    final int committed = category.committed == null ? 0 : category.committed;
                    final int released = category.released == null ? 0 : category.released;
                    final int total = tentatives + committed;
                    if (featuresBuilder != null) {
                        featuresBuilder.append("\n");
                    } else {
                        featuresBuilder = new StringBuilder();
                    }
                    if (total > 0) {
                        // txt_features_status receives title, released, committed and total, in
                        // that order. The total counts tentatives and committed but not released.
                        featuresBuilder.append(context.getString(R.string.txt_features_status, category.title, released, committed, total));
                    } else {
                        featuresBuilder.append(context.getString(R.string.txt_features_status_released_only, category.title, released));
                    }
                }
                if (featuresBuilder != null) {
                    this.showFeaturesStatus(widget);
                    this.setFeaturesStatus(widget, featuresBuilder.toString());
                } else {
                    this.setFeaturesStatus(widget, context.getString(R.string.txt_features_status_default));
                    this.hideFeaturesStatus(widget);
                }
            } else {
                this.setFeaturesStatus(widget, context.getString(R.string.txt_features_status_default));
                this.hideFeaturesStatus(widget);
            }
        } else {
            // Reached when no next entry is found or the entry has no name. Views not set here
            // keep the layout's values, since each update starts from a new RemoteViews.
            setTitle(widget, context.getString(R.string.clic_here_to_start));
            hideNextPublicLive(widget);
        }
    }

    /**
     * Shows a fixed placeholder whatever the report holds: the type label, the default live text,
     * and a notice as title. It hides PTU, the arrows, the next-live line and the features.
     */
    private void presentSQ42(final Context context, final ScheduleReportInteractor interactor, final ScheduleReport scheduleReport, final RemoteViews widget) {
        this.setViewType(widget, context.getString(R.string.squadron));

        this.setActuallyPublicLive(widget, context.getString(R.string.txt_public_live_default));

        setTitle(widget, context.getString(R.string.squadron_not_updated_by_cig));

        this.hidePTU(widget);
        this.setLastDateUpdate(widget, "-");

        // The loading state is still shown, so a refresh started from this view is visible.
        this.showViewIconLoading(widget, interactor.isUpdating());

        this.hideArrowBack(widget);
        this.hideArrowNext(widget);

        hideNextPublicLive(widget);

        hideFeaturesStatus(widget);
    }

    private void setViewType(final RemoteViews widget, final String typeName){
        widget.setTextViewText(R.id.widget_txt_type_schedule, typeName);
    }

    private void setActuallyPublicLive(final RemoteViews widget, final String actuallyLive) {
        widget.setTextViewText(R.id.widget_schedule_public_live, actuallyLive);
    }

    private void setTitle(final RemoteViews widget, final String title){
        widget.setTextViewText(R.id.widget_schedule_title, title);
    }

    private void setTitleStatus(final RemoteViews widget, final String titleStatus) {
        widget.setTextViewText(R.id.widget_schedule_title_status, titleStatus);
    }

    private void hideFeaturesStatus(final RemoteViews widget) {
        widget.setViewVisibility(R.id.widget_schedule_features_status, View.GONE);
    }

    private void showFeaturesStatus(final RemoteViews widget) {
        widget.setViewVisibility(R.id.widget_schedule_features_status, View.VISIBLE);
    }

    private void setFeaturesStatus(final RemoteViews widget, final String featuresStatus) {
        widget.setTextViewText(R.id.widget_schedule_features_status, featuresStatus);
    }

    private void hidePTU(final RemoteViews widget) {
        widget.setViewVisibility(R.id.widget_schedule_sc_ptu, View.GONE);
    }

    private void showPTU(final RemoteViews widget) {
        widget.setViewVisibility(R.id.widget_schedule_sc_ptu, View.VISIBLE);
    }

    private void setPTU(final RemoteViews widget, final String ptuText){
        widget.setTextViewText(R.id.widget_schedule_sc_ptu, ptuText);
    }

    private void setLastDateUpdate(final RemoteViews widget, final String lastDateUpdate){
        widget.setTextViewText(R.id.widget_schedule_last_update, lastDateUpdate);
    }

    /**
     * After each call, exactly one of the spinner and the update button is visible.
     */
    private void showViewIconLoading(final RemoteViews widget, final boolean isUpdating) {
        if (isUpdating) {
            widget.setViewVisibility(R.id.widget_schedule_updating, View.VISIBLE);
            widget.setViewVisibility(R.id.widget_schedule_btn_update, View.GONE);
        } else {
            widget.setViewVisibility(R.id.widget_schedule_updating, View.GONE);
            widget.setViewVisibility(R.id.widget_schedule_btn_update, View.VISIBLE);
        }
    }

    private void showArrowBack(final RemoteViews widget) {
        widget.setViewVisibility(R.id.widget_arrow_back, View.VISIBLE);
    }

    private void showArrowNext(final RemoteViews widget) {
        widget.setViewVisibility(R.id.widget_arrow_next, View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's space, so the rest of the row does not shift
     * when it hides.
     */
    private void hideArrowBack(final RemoteViews widget) {
        widget.setViewVisibility(R.id.widget_arrow_back, View.INVISIBLE);
    }

    private void hideArrowNext(final RemoteViews widget) {
        widget.setViewVisibility(R.id.widget_arrow_next, View.INVISIBLE);
    }

    /**
     * GONE removes the line from the layout, so its space closes up.
     */
    private void hideNextPublicLive(final RemoteViews widget) {
        widget.setViewVisibility(R.id.widget_schedule_sc_next_public_live, View.GONE);
    }

    private void showNextPublicLive(final RemoteViews widget) {
        widget.setViewVisibility(R.id.widget_schedule_sc_next_public_live, View.VISIBLE);
    }

    private void setNextPublicLive(final RemoteViews widget, final String nextPublicLive){
        widget.setTextViewText(R.id.widget_schedule_sc_next_public_live, nextPublicLive);
    }

    /**
     * Side effect: an index at or past the end of the chosen list is stored back as 0. Returns
     * null when the list is missing or empty. Throws if the report has no data or no schedules, so
     * callers check both first.
     */
    private NextSchedules getNextSchedules(final ScheduleReportInteractor interactor, final ScheduleReport scheduleReport) {
        // requireNonNull throws NullPointerException when data is null, and a null schedules field
        // would throw on the next field access.
        final Schedules schedules = Objects.requireNonNull(scheduleReport.getData()).schedules;
        NextSchedules nextSchedules = null;
        if (interactor.getTypeSchedule() == ConstantsSchedule.TYPE_STAR_CITIZEN) {
            if (schedules.star_citizen != null && schedules.star_citizen.nexts != null) {
                // Example: with 3 entries, an index of 3 is stored back as 0, so stepping past the
                // end wraps to the first entry.
                if (interactor.getCurrentNext() >= schedules.star_citizen.nexts.size()) {
                    interactor.setCurrentNext(0);
                }
                // Needed after the reset: with an empty list, index 0 is still out of range and
                // get would throw.
                if (schedules.star_citizen.nexts.size() > 0) {
                    // Reads the index again, since the line above may have just stored 0.
                    nextSchedules = schedules.star_citizen.nexts.get(interactor.getCurrentNext());
                }
            }
        } else {
            if (schedules.squadron_42 != null && schedules.squadron_42.nexts != null) {
                // Same wrap and empty-list rules as the Star Citizen branch, applied to
                // squadron_42.
                if (interactor.getCurrentNext() >= schedules.squadron_42.nexts.size()) {
                    interactor.setCurrentNext(0);
                }
                if (schedules.squadron_42.nexts.size() > 0) {
                    nextSchedules = schedules.squadron_42.nexts.get(interactor.getCurrentNext());
                }
            }
        }
        return nextSchedules;
    }

    // index of the last available next schedule for the given type
    private int getMaxNext(final ScheduleReport scheduleReport, final int typeSchedule) {
        final Schedules schedules = Objects.requireNonNull(scheduleReport.getData()).schedules;
        int maxNext;
        if (typeSchedule == ConstantsSchedule.TYPE_STAR_CITIZEN) {
            maxNext = schedules.star_citizen.nexts.size();
        } else {
            maxNext = schedules.squadron_42.nexts.size();
        }
        // Returns the size minus one. An empty list gives -1, so no index of 0 or more counts as
        // below it.
        return maxNext - 1;
    }
}
