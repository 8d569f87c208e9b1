/*
 * Maps each schedule status to a string resource id; getText resolves it through the given
 * Context, so the label follows the app's current locale.
 */
package com.syridor.schedulereportsc.models.data.schedules.nexts.infos;

import android.content.Context;

import com.syridor.schedulereportsc.R;

public enum Status {

    TENTATIVE(R.string.tentative),
    COMMITTED(R.string.committed),
    RELEASED(R.string.released);

    private final int text;

    Status(int text) {
        this.text = text;
    }

    public String getText(Context context) {
        return context.getString(this.text);
    }
}
