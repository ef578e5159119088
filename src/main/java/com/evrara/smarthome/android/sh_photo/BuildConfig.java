package com.evrara.smarthome.android.sh_photo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
