/*
 * Wraps a Context and cuts a package name out of a link using fixed character offsets.
 */
package com.zalrerio.apptec.treeapp.Class;

import android.content.Context;

public class Assistant {

    private Context context;

    public Assistant(Context context) {
        this.context = context;
    }

    public String getPackageNameOfLink(String link)
    {
        return link.substring(26, link.length() - 6);
    }
}
