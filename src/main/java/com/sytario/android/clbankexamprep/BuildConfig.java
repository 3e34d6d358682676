package com.sytario.android.clbankexamprep;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
