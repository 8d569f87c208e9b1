/*
 * Per-category item counts; Integer fields stay null when the data omits them.
 */
package com.syridor.schedulereportsc.models.data.schedules.nexts.infos;

public class Category {
    public String title;

    public Integer released;

    public Integer committed;

    public Integer tentatives;
}
