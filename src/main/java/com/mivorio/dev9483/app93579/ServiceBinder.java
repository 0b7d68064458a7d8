/*
 * Lets a client bound in the same process reach the service object itself.
 */
package com.mivorio.dev9483.app93579;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/** Local binder handing a bound client the service itself (held weakly). */
public class ServiceBinder extends Binder {
	/**
	 * Held weakly so the binder does not keep the service alive; getService returns null once it
	 * has been collected.
	 */
	private final WeakReference<Service> service;

	public ServiceBinder(Service service) {
		this.service = new WeakReference<Service>(service);
	}

	public Service getService() {
		return service.get();
	}
}
