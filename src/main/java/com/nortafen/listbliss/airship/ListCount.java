/*
 * Mutable holder for two nullable Integer counts and a Date. Every field stays null until its
 * setter runs, and nothing here relates or checks the values.
 */
package com.nortafen.listbliss.airship;

import java.util.Date;

public final class ListCount {
    private Integer firstCount;
    private Integer secondCount;
    private Date date;

    public final Date getDate() {
        return this.date;
    }

    public final Integer getFirstCount() {
        return this.firstCount;
    }

    public final Integer getSecondCount() {
        return this.secondCount;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final void setFirstCount(Integer num) {
        this.firstCount = num;
    }

    public final void setSecondCount(Integer num) {
        this.secondCount = num;
    }
}
