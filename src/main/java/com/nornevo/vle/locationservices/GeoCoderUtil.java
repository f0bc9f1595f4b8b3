/*
 * Wraps Android's Geocoder and Location for map screens: three methods look up the first match
 * only, one from a point to an address or postal code and one from an address text to a point, and
 * one formats the straight-line distance between two points. Each lookup builds its own Geocoder
 * from the given Context and no state is shared, so the methods can be called in any order. An
 * IOException is logged instead of thrown, and the method returns its fallback: a placeholder
 * text, "0" or null.
 */
package com.nornevo.vle.locationservices;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class GeoCoderUtil {
	
	
    public static String getAddress(LatLng source, Context context)
    {
    	String addressInfo = "Address not available";
    	Geocoder geocode = new Geocoder(context);
    	double latitude = source.latitude;
    	double longitude = source.longitude;
    	try {
    		Log.i("Address Info", "Address based opn geocoder");
			List<Address> addresses = geocode.getFromLocation(latitude, longitude, 1);
			if(addresses!=null && !addresses.isEmpty())
			{
				Address address = addresses.get(0);
			    StringBuilder addressText = new StringBuilder();
			    // getMaxAddressLineIndex() is the last index, so the line count is one more
			    int maxIndex = address.getMaxAddressLineIndex() + 1;
			    // Caps the text at four lines. An index of 1 gives two lines, and an index of 6
			    // gives seven lines capped to four. An Address with no lines reports -1, which
			    // gives zero lines and an empty string instead of the placeholder.
			    int lineCount = 4;
			    lineCount = (maxIndex<lineCount)? maxIndex : lineCount;
			    for(int i=0;i<lineCount;i++)
			    {
			    	addressText.append(address.getAddressLine(i));
			    	// Every line, the last included, ends with a newline, so the result has a
			    	// trailing line break.
			    	addressText.append("\n");
			    }
			    addressInfo = addressText.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Address not found", "Unable to get Address in info window");
		}
    	return addressInfo;
    }
    
    
    public static String getPostalCode(LatLng source, Context context)
    {
    	String pinCode = "0";
    	Geocoder geocode = new Geocoder(context);
    	double latitude = source.latitude;
    	double longitude = source.longitude;
    	try {
    		Log.i("Address Info", "Address based opn geocoder");
			List<Address> addresses = geocode.getFromLocation(latitude, longitude, 1);
			if(addresses!=null && !addresses.isEmpty())
			{
				Address address = addresses.get(0);
				// A match without a postal code keeps the "0" fallback, so callers cannot tell it
				// apart from no match at all.
				if(address.getPostalCode() != null)
					pinCode = address.getPostalCode();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Address not found", "Unable to get Address in info window");
		}
    	return pinCode;
    }
    
    
    public static LatLng getLatLng(String address, Context context)
    {
    	// Stays null when there is no match or an IOException occurs, so callers must check for
    	// null before using the result.
    	LatLng latLng = null;
    	Geocoder geocode = new Geocoder(context);
    	try {
    		List<Address> addresses = geocode.getFromLocationName(address, 1);
    		Log.i("Address Info", "latlong based opn geocoder - " + (addresses != null ? addresses.size() : 0));
			if(addresses!=null && !addresses.isEmpty()) {
				Address firstAddress = addresses.get(0);
				if(firstAddress!=null) {
					double latitude = firstAddress.getLatitude();
					double longitude = firstAddress.getLongitude();
					latLng = new LatLng(latitude, longitude);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Latlong not found", "Unable to get Address in info window");
		}
    	return latLng;
    }

    

    
    public static String getDistanceByUnit(double sourceLatitude, double sourceLongitude, double destLatitude, double destLongitude)
    {
    	float distanceInMeters[] = new float[1];
    	Log.i("Distance", "Distance from source to end");
    	Location.distanceBetween(sourceLatitude, sourceLongitude, destLatitude, destLongitude, distanceInMeters);
    	DecimalFormat df = new DecimalFormat("0.00");
		String distance = "";
    	// Distances above 999.99 m switch to kilometres, both with two decimals: 1234.5 m becomes
    	// "1.23 Km" and 850 m stays "850.00 m". DecimalFormat uses the default locale's decimal
    	// separator.
    	if(distanceInMeters[0]>999.99)
    	{
    		distanceInMeters[0] = distanceInMeters[0] / 1000;
    		distance = df.format(distanceInMeters[0]) + " Km";
    	} else 
    		distance = df.format(distanceInMeters[0]) + " m";
    	
    	return distance;
    }
    
}
