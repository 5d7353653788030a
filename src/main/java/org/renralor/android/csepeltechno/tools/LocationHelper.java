/*
 * Tracks a best-known Location and passes accepted updates to one LocationHelperListener. The
 * constructor seeds it from the most accurate last known fix of any provider. startPositioning
 * registers a single listener with the network and GPS providers, and stopPositioning removes it.
 * The location kept by the listener is what getLastKnownLocation returns.
 */
package org.renralor.android.csepeltechno.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class LocationHelper {

    public interface LocationHelperListener {
	public void locationUpdated(Location loc);
    };

    private Context context;

    private Location current = null;

    private LocationManager locationManager = null;

    private LocationHelperListener listener = null;

    private LocationListener locationListener = new LocationListener() {

	@Override
	public void onLocationChanged(Location loc) {
	    if (loc == null)
		return;

	    // an accurate fix is not replaced by an inaccurate one
	    if (current == null || !(current.getAccuracy() < 150.0f) || !(loc.getAccuracy() > 150.0f)) {
		current = loc;
		if (listener != null)
		    listener.locationUpdated(current);
	    }
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
    };

    public LocationHelper(Context context) {
	this.context = context;

	current = getFinestLocation(context);
    }

    /**
     * Registers with the providers only while locationManager is null, so a second call just swaps
     * the listener; stopPositioning clears locationManager so the next call registers again.
     */
    public void startPositioning(LocationHelperListener listener) {
	this.listener = listener;

	if (locationManager == null) {
	    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

	    if (locationManager != null) {
		try {
		    // Updates come at most every 30 seconds and after 20 metres of movement; each provider
		    // has its own try so a failure with one still registers the other.
		    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30 * 1000, 20, locationListener);
		} catch (Exception e) {
		    e.printStackTrace();
		}

		try {
		    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30 * 1000, 20, locationListener);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    public void stopPositioning() {
	if (locationManager != null) {
	    try {
		locationManager.removeUpdates(locationListener);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    locationManager = null;
	}
    }

    public Location getLastKnownLocation() {
	return current;
    }

    private Location getFinestLocation(Context context) {
	LocationManager locMngr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	Location ret = null;
	// Passing false also lists disabled providers. The fix with the smallest accuracy value wins,
	// so with fixes of 1200 m and 25 m, the 25 m fix is returned.
	List<String> providers = locMngr.getProviders(false);
	for (String prov : providers)
	    if (prov != null) {
		Location tmp = locMngr.getLastKnownLocation(prov);
		if ((tmp != null) && ((ret == null) || (ret.getAccuracy() > tmp.getAccuracy())))
		    ret = tmp;
	    }

	return ret;
    }
}
