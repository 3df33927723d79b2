/*
 * A Binder used inside the process only to carry the Service reference. Callers cast getService()
 * to the concrete class, as AudioServiceTest does with AudioService.
 */
package com.mivorio.dev315366.app302322;

import android.app.Service;
import android.os.Binder;

/**
 * What AudioService and AudioCacheService return from onBind: it hands the bound service to the
 * connection.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(final Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
