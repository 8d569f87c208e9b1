/*
 * Dates and breakdown for one entry; MainActivity prefers released over estimate_period when it
 * shows a date.
 */
package com.syridor.schedulereportsc.models.data.schedules.nexts.infos;

import java.util.List;

public class NextSchedulesInfos {

	public NextSchedulesInfos() {}

	public String released;

	public String estimate_period;

    public Status status;

    public List<Category> categories;
}
