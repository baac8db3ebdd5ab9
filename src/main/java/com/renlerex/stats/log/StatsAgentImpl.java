/*
 * Process-wide entry point for the stats module. init records the context, creates the executor
 * and EventLogger once, and initialises the prefs, config and module helpers. getInstance refuses
 * to work until init has run. Log calls go straight to the EventLogger, while onEvent runs an
 * EventReporter on the shared thread pool.
 */
package com.renlerex.stats.log;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import com.renlerex.stats.internal.util.StatsPrefs;
import com.renlerex.stats.config.StatsConfig;

import org.json.JSONObject;

public final class StatsAgentImpl {

	private static Context appContext;

	/**
	 * Created eagerly, but unusable until init sets appContext and creates the logger.
	 */
	private static StatsAgentImpl instance = new StatsAgentImpl();

	private AtomicBoolean initialized = new AtomicBoolean(false);

	private Executor executor;

	private EventLogger logger;

	private StatsAgentImpl() {

	}

	public static StatsAgentImpl getInstance() {
		// Guards every use: calling getInstance before init throws rather than returning an agent
		// with no logger.
		if (appContext == null) {
			throw new IllegalStateException("please init StatsAgent");
		}
		return instance;
	}

	public static void init(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		appContext = context;
		// compareAndSet makes the executor and logger creation happen once, even across repeated
		// or concurrent init calls. appContext and the three init calls below are still repeated
		// every time.
		if (instance.initialized.compareAndSet(false, true)) {
			instance.executor = AsyncTask.THREAD_POOL_EXECUTOR;
			instance.logger = new EventLogger(appContext);
		}

		StatsPrefs.init(context);
		StatsConfig.init(context);
		ModuleInitializer.init(context);
	}

	public final void addEventLog(JSONObject jsonObject) {
		logger.addEventLog(jsonObject);
	}

	public final void forceUploadLog() {
		logger.forceUploadLog();
	}

	public final void forceWriteEventLog() {
		logger.forceWriteEventLog();
	}

	public final void onEvent(String eventId, Map properties) {
		// Events are reported on a background thread, while the log methods in this class call the
		// logger on the caller's thread.
		executor.execute(new EventReporter(eventId, properties));
	}

	public final void onEventLog(String event, String label, String attribute, Map<String, String> properties,
			boolean right_now) {
		logger.addEvent(event, label, attribute, properties, right_now);
	}

}
