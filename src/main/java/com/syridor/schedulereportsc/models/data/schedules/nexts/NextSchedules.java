/*
 * One upcoming schedule entry with a name and a details object.
 */
package com.syridor.schedulereportsc.models.data.schedules.nexts;

import com.syridor.schedulereportsc.models.data.schedules.nexts.infos.NextSchedulesInfos;

public class NextSchedules {

	public NextSchedules() {}

	public String name;

	public NextSchedulesInfos infos;
}
