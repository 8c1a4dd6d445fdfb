/*
 * Renders a Bundle as text and recurses into nested Bundles: key "a" holding 1 gives "Bundle { a
 * => 1; }  ".
 */
package ble.ieee;

import android.os.Bundle;

public class BundleFormatter
{
	public static synchronized String toBundleString(Bundle payload)
	{
		StringBuffer sb = new StringBuffer("Bundle {");
		for (String k : payload.keySet()) {
			sb.append((payload.get(k) instanceof Bundle)
					? (" " + k + " => " + toBundleString(payload.getBundle(k)))
					: (" " + k + " => " + payload.get(k) + ";"));
		}
		return sb.append(" }  ").toString();
	}




}
