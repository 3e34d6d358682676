/*
 * Exposes one string constant that names a custom permission, for code to reference.
 */
package com.sytario.android.clbankexamprep;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.evvorix.bankguide.permission.C2D_MESSAGE";
	}
}
