package com.bratetro.app.utils;

import android.content.Intent;
import android.net.Uri;

public class Intents {

    /**
     * Opens the address in the browser.
     */
    public static Intent launchWeb(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
