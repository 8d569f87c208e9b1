/*
 * Star Citizen schedule: upcoming entries plus live, ptu and patch_notes strings; MainActivity
 * opens patch_notes as a URL.
 */
package com.syridor.schedulereportsc.models.data.schedules.starcitizen;

import com.syridor.schedulereportsc.models.data.schedules.nexts.NextSchedules;

import java.util.List;

public class StarCitizenSchedule {

    public StarCitizenSchedule() {}

	public List<NextSchedules> nexts;

	public String live;

	public String ptu;

	public String patch_notes;
}
