package com.ixdetec.bqmmsdk;

import android.content.Context;

/**
 * Looks a resource up by type and name in the app's package; 0 when there is none.
 */
public final class ResourceHelper {

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
