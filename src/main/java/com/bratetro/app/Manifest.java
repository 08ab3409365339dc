/*
 * Holds one permission name string as a constant so code can reference it.
 */
package com.bratetro.app;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "app.ghostitapp.com.permission.C2D_MESSAGE";
	}
}
