/*
 * Runs the app's real services under Robolectric, which by itself only records started and bound
 * services. service() builds each service class once per test and caches its controller by class
 * name. deliverStartedServices() and settle() drain the recorded start intents into those
 * instances, then idle the main looper so result broadcasts reach their receivers. bindable() and
 * audioService() make bindService hand back real binders. The cache is static, so reset() must run
 * after every test; otherwise the next test would reuse services that are already created.
 */
package com.mivorio.dev9483.app93579;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import station.Station;

/**
 * The host's part that Robolectric leaves to the tests: the station stand-in, running the real
 * services for the intents the app starts, and binding them. Call reset() after each test.
 */
final class Host {
	/**
	 * Keyed by service class name, so every intent naming the same class reaches one instance per
	 * test.
	 */
	private static final Map<String, ServiceController<? extends Service>> services =
			new HashMap<String, ServiceController<? extends Service>>();

	private Host() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void startStation() throws Exception {
		Station.start();
	}

	static void stopStation() {
		Station.stop();
	}

	/** Destroys the services started through the Host and stops the station. */
	static void reset() {
		for (ServiceController<? extends Service> controller : services.values()) {
			// Runs each service's onDestroy, so its work ends before the next test.
			controller.destroy();
		}
		services.clear();
		stopStation();
	}

	/** The real service for an intent (explicit, or resolved from the manifest), created once. */
	@SuppressWarnings("unchecked")
	static <T extends Service> T service(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		// An explicit intent names its class; an implicit one is resolved through the package
		// manager from the manifest.
		String name = component != null ? component.getClassName()
				: app().getPackageManager().resolveService(intent, 0).serviceInfo.name;
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			// create() runs onCreate once only. Start commands are not given here but by
			// deliverStartedServices().
			controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			services.put(name, controller);
		}
		// Unchecked cast: the caller's T must match the resolved class, or the cast fails at the
		// caller.
		return (T) controller.get();
	}

	/**
	 * Delivers every recorded started-service intent to its real service's onStartCommand, runs
	 * an IntentService's queue to its end, then delivers the broadcasts sent meanwhile.
	 */
	static void deliverStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Service service = service(intent);
			// Every delivery uses flags 0 and start id 1. For an IntentService this call only
			// queues the intent on its worker looper, so the work has not run yet.
			service.onStartCommand(intent, 0, 1);
			if (service instanceof IntentService) {
				// That looper is a private field of IntentService, hence the reflection. Idling it
				// runs the queued onHandleIntent work before the next intent is taken.
				Field looper = IntentService.class.getDeclaredField("mServiceLooper");
				looper.setAccessible(true);
				shadowOf((Looper) looper.get(service)).idle();
			}
		}
		// Broadcasts sent by the services are posted to the main looper, so their receivers run
		// only here, after every started intent has been handled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delivers started services and the broadcasts they cause until the app starts no more. */
	static void settle() throws Exception {
		// A receiver run in the final idle can start further services, as LOAD leads to EXPAND.
		// Looping until nothing is queued lets a single call take such a chain to its end.
		do {
			deliverStartedServices();
		} while (shadowOf(app()).peekNextStartedService() != null);
	}

	/** Makes bindService(intent) hand over the real service's binder; returns the service. */
	static <T extends Service> T bindable(Intent intent) throws Exception {
		T service = service(intent);
		// onBind is called once here, and the same binder is handed to every bindService for this
		// intent.
		IBinder binder = service.onBind(intent);
		ComponentName component = new ComponentName(app(), service.getClass());
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
		return service;
	}

	/** Runs the main looper (its clock 100 ms a step) until done, while background work runs; 10 s at most. */
	static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// A wall-clock limit, because background threads run in real time while the looper's clock
		// moves only when idled.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Advancing the looper clock runs delayed main-thread posts. The short sleep gives
			// background threads real time to post their results.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * The audio service as the screens bind it (START, in this package), with the cache service it
	 * binds and media info for every data source its player is given (asset descriptors and URLs):
	 * durationMs long, prepared at once.
	 */
	static <T extends Service> T audioService(int durationMs) throws Exception {
		// One MediaInfo serves every data source, so every track reports durationMs with a
		// preparation delay of 0.
		final ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return info;
			}
		});
		// The cache service is made bindable first, so it can be reached when the audio service
		// binds it.
		bindable(new Intent("com.mivorio.dev9483.app93579.AudioCache.action.START")
				.setClassName(app(), "com.mivorio.dev9483.app93579.AudioCacheService"));
		// An implicit intent limited to the app's package; service() resolves its class from the
		// manifest.
		return bindable(new Intent("com.mivorio.dev9483.app93579.audio.action.START").setPackage(app().getPackageName()));
	}
}
