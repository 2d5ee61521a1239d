/*
 * Exposes a C2D_MESSAGE permission name, the same string as com.calreza.ksmaen.Manifest.
 */
package com.galtevel.sdk;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.calreza.ksmaen.permission.C2D_MESSAGE";
	};
}
