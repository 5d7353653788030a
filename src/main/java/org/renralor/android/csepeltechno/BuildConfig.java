package org.renralor.android.csepeltechno;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
