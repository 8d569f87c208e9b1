/*
 * Receives widget broadcasts and redraws every placed instance of this widget. Clicks wired by
 * WidgetPresenter come back to onReceive as custom actions. Each one either changes state kept in
 * ScheduleReportInteractor (schedule type, current next index, updating state) or starts refresh
 * workers, then calls callUpdateWidget, which looks up all widget ids and runs onUpdate. onUpdate
 * loads the stored report once and has WidgetPresenter fill a new RemoteViews for each id. Actions
 * not matched by the switch fall through to AppWidgetProvider's own dispatch.
 */
package com.syridor.schedulereportsc.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.syridor.schedulereportsc.R;
import com.syridor.schedulereportsc.interactor.ScheduleReportInteractor;
import com.syridor.schedulereportsc.models.ScheduleReport;
import com.syridor.schedulereportsc.ui.activity.SplashScreenActivity;
import com.syridor.schedulereportsc.utils.ConstantsSchedule;

public class ScheduleWidget extends AppWidgetProvider {
    /**
     * Action strings shared with WidgetPresenter, which puts them on the click broadcasts that
     * onReceive switches on.
     */
    public static final String ACTION_FORCE_REFRESH = "SC_ACTION_START_SERVICE";
    public static final String ACTION_OPEN_ACTIVITY = "SC_ACTION_OPEN_ACTIVITY";
    public static final String ACTION_SWITCH_TYPE = "SC_ACTION_SWITCH_TYPE";
    public static final String ACTION_ARROW_BACK = "SC_ACTION_ARROW_BACK";
    public static final String ACTION_ARROW_NEXT = "SC_ACTION_ARROW_NEXT";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Log.d("ScheduleWidget UPDATE", "onUpdate");

        final ScheduleReportInteractor interactor = new ScheduleReportInteractor(context);

        // The report is read once and shared by every widget id in the loop below.
        final ScheduleReport scheduleReport = interactor.getScheduleReportFromData();

        WidgetPresenter presenter = new WidgetPresenter();

        for (final int appWidgetId : appWidgetIds) {

            // Views the presenter does not set show the layout's own values, not anything from an
            // earlier update, because each id gets a new RemoteViews.
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_schedule);

            // Every instance receives the same report and the full id array, which the presenter
            // stores in each click intent.
            presenter.present(context, interactor, scheduleReport, views, appWidgetIds);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ScheduleWidget Receive", intent.toString());

        final String action = intent.getAction();
        final ScheduleReportInteractor interactor = new ScheduleReportInteractor(context);
        // Read before the switch so that ACTION_SWITCH_TYPE toggles from the stored value and
        // ACTION_OPEN_ACTIVITY passes it to the splash screen.
        final int typeSchedule = interactor.getTypeSchedule();
        if (action != null){
            switch (action){
                case ACTION_FORCE_REFRESH:
                    // Set before the redraw below, which reads isUpdating to choose between the
                    // loading icon and the update button.
                    interactor.setUpdating();
                    startRefreshDatas(interactor);
                    callUpdateWidget(context);
                    break;
                case ACTION_OPEN_ACTIVITY:
                    final Intent intentActivity  = new Intent(context, SplashScreenActivity.class);
                    intentActivity.putExtra(ConstantsSchedule.INTENT_TYPE_SCHEDULE, typeSchedule);
                    intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentActivity);
                    break;
                // Catching the standard update action here keeps it from reaching super.onReceive.
                // callUpdateWidget then redraws with ids from AppWidgetManager rather than from
                // the intent's extras.
                case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                    startRefreshDatas(interactor);
                    callUpdateWidget(context);
                    break;
                case ConstantsSchedule.DATA_CHANGED:
                    callUpdateWidget(context);
                    break;
                case ACTION_SWITCH_TYPE:
                    // Only TYPE_STAR_CITIZEN maps to TYPE_SQUADRON_42, and any other stored value
                    // becomes TYPE_STAR_CITIZEN. The index restarts because each type has its own
                    // list.
                    if (typeSchedule == ConstantsSchedule.TYPE_STAR_CITIZEN) {
                        interactor.setTypeSchedule(ConstantsSchedule.TYPE_SQUADRON_42);
                    } else {
                        interactor.setTypeSchedule(ConstantsSchedule.TYPE_STAR_CITIZEN);
                    }
                    interactor.setCurrentNext(0);
                    callUpdateWidget(context);
                    break;
                case ACTION_ARROW_BACK:
                    // The back arrow is hidden at index 0, so this normally starts from index 1 or
                    // more.
                    interactor.setCurrentNext(interactor.getCurrentNext() - 1);
                    callUpdateWidget(context);
                    break;
                case ACTION_ARROW_NEXT:
                    // May step one past the last entry. On redraw, getNextSchedules sees an index
                    // at or past the list size and stores 0, so with 3 entries, index 2 plus one
                    // becomes 3 and then 0.
                    interactor.setCurrentNext(interactor.getCurrentNext() + 1);
                    callUpdateWidget(context);
                    break;
                default:
                    super.onReceive(context, intent);
            }
        }
    }

    /**
     * Runs onUpdate synchronously for every id of this provider, so each action's state change
     * shows in all placed widgets.
     */
    public void callUpdateWidget(Context context){
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, ScheduleWidget.class));
        this.onUpdate(context, appWidgetManager, ids);
    }

    @Override
    public void onEnabled(Context context) {
        Log.d("ScheduleWidget Enabled", "Enabled");
        final ScheduleReportInteractor interactor = new ScheduleReportInteractor(context);
        // Same order as the refresh action: the updating state is set before the workers are
        // started.
        interactor.setUpdating();

        // enqueue the refresh work
        startRefreshDatas(interactor);
        super.onEnabled(context);
    }

    /**
     * Starts both refresh workers through the interactor, the periodic one and then a unique one.
     * Used by the refresh, update and enabled paths.
     */
    public void startRefreshDatas(ScheduleReportInteractor interactor) {
        interactor.startPeriodicUpdateScheduleReportWorker(false);
        interactor.startUniqueUpdateScheduleReportWorker();
    }
}
