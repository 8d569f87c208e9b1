/*
 * Squadron 42 schedule holding only its list of upcoming entries, each a NextSchedules.
 */
package com.syridor.schedulereportsc.models.data.schedules.squadron;

import com.syridor.schedulereportsc.models.data.schedules.nexts.NextSchedules;

import java.util.List;

public class Squadron42Schedule {

	public Squadron42Schedule() {}

	public List<NextSchedules> nexts;
}
