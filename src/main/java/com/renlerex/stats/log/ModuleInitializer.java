/*
 * Runs init with the given Context on an AlarmWakeup and then a NetworkWakeup, both created once
 * when the class loads and shared by every later call.
 */
package com.renlerex.stats.log;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.renlerex.stats.internal.wakeup.AlarmWakeup;
import com.renlerex.stats.internal.wakeup.NetworkWakeup;
import com.renlerex.stats.internal.wakeup.Wakeup;

public final class ModuleInitializer {

	private static List<Wakeup> modules = new ArrayList<Wakeup>();

	static {
		modules.add(new AlarmWakeup());
		modules.add(new NetworkWakeup());
	}

	public static void init(Context context) {
		if (!modules.isEmpty()) {
			for (Wakeup wakeup : modules) {
				wakeup.init(context);
			}
		}
	}

}
