/*
 * Looks up string resources by name through Resources that init stores statically; init must run
 * first.
 */
package cn.telvebex.sdk.util;

import android.content.Context;
import android.content.res.Resources;

public final class ResourceLookup {
	private static Resources resources;
	private static String packageName;

	public static void init(Context context) {
		packageName = context.getPackageName();
		resources = context.getResources();
	}

	/**
	 * Before init, it returns the id wrapped in "!!", for example "!!title!!"; after init, an
	 * unknown name returns "".
	 */
	public static String getString(String id) {
		String text;
		if (resources == null)
			text = "!!" + id + "!!";
		else {
			int identifier = getStringId(id);
			if (identifier == 0)
				text = "";
			else {
				text = resources.getString(identifier);
			}
		}
		return text;
	}

	/**
	 * Returns 0, which getIdentifier also uses for not found, both before init and for unknown
	 * names.
	 */
	public static int getStringId(String id) {
		return resources == null ? 0 : resources.getIdentifier(id, "string",
				packageName);
	}
}
