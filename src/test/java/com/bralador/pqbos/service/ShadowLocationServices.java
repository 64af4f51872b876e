/*
 * Makes getFusedLocationProviderClient return a proxy that records each requestLocationUpdates
 * request and callback in static lists, and drops a callback on removeLocationUpdates. deliver
 * then calls every recorded callback with one Location.
 */
package com.bralador.pqbos.service;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's fused location provider (Robolectric has none): it keeps the callbacks that request
 * updates, and a test hands them fixes with deliver. Needs
 * instrumentedPackages = "com.google.android.gms.location".
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {
	/**
	 * Static, so shared by every proxy and every test. Removal only takes callbacks out, so
	 * requests accumulate.
	 */
	static final List<LocationCallback> s_alCallback = new ArrayList<>();
	static final List<LocationRequest> s_alRequest = new ArrayList<>();

	@Implementation
	protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
		return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
				new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
					if (method.getName().equals("requestLocationUpdates")) {
						// The proxy matches methods by name only, and takes the request as the
						// first argument and the callback as the second.
						s_alRequest.add((LocationRequest) args[0]);
						s_alCallback.add((LocationCallback) args[1]);
					} else if (method.getName().equals("removeLocationUpdates")) {
						s_alCallback.remove(args[0]);
					}
					// Every call, recorded or not, returns an already-completed Task with a null
					// result.
					return Tasks.forResult(null);
				});
	}

	/** One fix to every callback that wants updates. */
	static void deliver(double dLatitude, double dLongitude) {
		Location objLocation = new Location("fused");
		objLocation.setLatitude(dLatitude);
		objLocation.setLongitude(dLongitude);
		// Iterating over a copy lets a callback remove itself during delivery without a
		// ConcurrentModificationException.
		for (LocationCallback objCallback : new ArrayList<>(s_alCallback))
			objCallback.onLocationResult(LocationResult.create(Collections.singletonList(objLocation)));
	}
}
