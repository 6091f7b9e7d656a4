package com.renvanix.rakuraku.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class Intents {

    /**
     * The system screen with this app's details, where the user can grant permissions.
     */
    public static Intent openAppSettings(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }
}
