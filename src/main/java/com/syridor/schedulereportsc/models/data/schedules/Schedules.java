/*
 * Groups the squadron_42 and star_citizen schedules; under Gson's default mapping the field names
 * must match the JSON keys exactly.
 */
package com.syridor.schedulereportsc.models.data.schedules;

import com.syridor.schedulereportsc.models.data.schedules.squadron.Squadron42Schedule;
import com.syridor.schedulereportsc.models.data.schedules.starcitizen.StarCitizenSchedule;

public class Schedules {

    public Schedules() {}

    public Squadron42Schedule squadron_42;

    public StarCitizenSchedule star_citizen;
}
