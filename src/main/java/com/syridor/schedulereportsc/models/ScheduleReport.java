package com.syridor.schedulereportsc.models;

import com.syridor.schedulereportsc.models.data.Data;

/**
 * The schedule report the data server sends, as Gson parses it; lastUpdate is stamped when it is
 * saved.
 */
public class ScheduleReport {

    private Data data;

    private String error;

    private String lastUpdate;

    public Data getData() {
        return data;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public boolean hasError() {
        return error != null;
    }
}
