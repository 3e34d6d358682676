/*
 * Keeps the process's Application object in a static field so code without a Context can reach it.
 */
package com.sytario.android.clbankexamprep;

import android.app.Application;

public class BankApplication extends Application {
    private static BankApplication instance;

    // Constructor
    public BankApplication() {
        instance = this;
    }

	/**
	 * getContext() returns the current application instance
	 */
	public static BankApplication getContext() {
        return instance;
    }
}
