/*
 * Root holder for the schedules; MainActivity null-checks the field before use.
 */
package com.syridor.schedulereportsc.models.data;

import com.syridor.schedulereportsc.models.data.schedules.Schedules;

public class Data {

    public Schedules schedules;
}
