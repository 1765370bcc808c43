/*
 * Holds one position fix in a single mutable, parcelable form, built from an AMap location fix, an
 * Android Location, an AMap navigation fix, another LocationData or a Parcel. Each source
 * constructor copies coordinates, altitude, accuracy, bearing and speed, and sets source to 100
 * for navigation fixes or 101 for the others. When a fix time is not positive, these constructors
 * use the current wall-clock time instead. A null source leaves every field at zero, which isValid
 * reports as not valid.
 */
package com.garlevo.app.utility.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.services.core.LatLonPoint;

public class LocationData implements Parcelable {

    public double latitude;
    public double longitude;
    public double altitude;
    public float accuracy;
    public float bearing;
    public float speed;

    /**
     * Taken from the AMap error code or copied from another LocationData; navigation fixes set it
     * to 0, and Android Location fixes leave it at 0.
     */
    public int error;

    /**
     * 100: 导航定位
     * 101: 高德定位或系统定位
     */
    public int source;

    /**
     * Milliseconds since the epoch, matching both Location.getTime and the
     * System.currentTimeMillis fallback.
     */
    public long time;

    public LocationData() {
    }

    public LocationData(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LocationData(AMapLocation location) {
        // A null fix leaves all fields at 0, so the result fails isValid and has source 0.
        if (location == null) {
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        accuracy = location.getAccuracy();
        bearing = location.getBearing();
        speed = location.getSpeed();

        source = 101;
        error = location.getErrorCode();
        long t = location.getTime();
        // Replacing a missing or zero fix time with the current time means records built from a
        // fix always carry a positive timestamp.
        time = t > 0 ? t : System.currentTimeMillis();
    }

    public LocationData(Location location) {
        if (location == null) {
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        accuracy = location.getAccuracy();
        bearing = location.getBearing();
        speed = location.getSpeed();

        // Error stays 0 here because an Android Location carries no error code.
        source = 101;

        long t = location.getTime();
        time = t > 0 ? t : System.currentTimeMillis();
    }

    public LocationData(LocationData src) {
        if (src == null) {
            return;
        }
        latitude = src.getLatitude();
        longitude = src.getLongitude();
        altitude = src.getAltitude();
        accuracy = src.getAccuracy();
        bearing = src.getBearing();
        speed = src.getSpeed();
        error = src.getError();
        source = src.getSource();
        time = src.getTime();
    }

    public LocationData(AMapNaviLocation nlocation) {
        // A fix without coordinates is treated like a null fix, and every field stays 0.
        if (nlocation == null || nlocation.getCoord() == null) return;

        latitude = nlocation.getCoord().getLatitude();
        longitude = nlocation.getCoord().getLongitude();

        altitude = nlocation.getAltitude();
        accuracy = nlocation.getAccuracy();
        bearing = nlocation.getBearing();
        // This local shadows the field and is read as km/h; for example, 36 becomes 36 * 1000 /
        // 3600 = 10 m/s, while 0 or a negative value leaves the field speed at 0.
        float speed = nlocation.getSpeed();
        //单位改为m/s
        if (speed > 0) this.speed = speed * 1000 / 3600f;

        source = 100;
        error = 0;

        long t = nlocation.getTime();
        time = t > 0 ? t : System.currentTimeMillis();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later field.
     */
    protected LocationData(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        accuracy = in.readFloat();
        bearing = in.readFloat();
        speed = in.readFloat();
        error = in.readInt();
        source = in.readInt();
        time = in.readLong();
    }

    public static final Creator<LocationData> CREATOR = new Creator<LocationData>() {
        @Override
        public LocationData createFromParcel(Parcel in) {
            return new LocationData(in);
        }

        @Override
        public LocationData[] newArray(int size) {
            return new LocationData[size];
        }
    };

    /**
     * Returns this so calls can be chained after construction.
     */
    public LocationData setError(int error) {
        this.error = error;
        return this;
    }

    public LocationData setSource(int source) {
        this.source = source;
        return this;
    }

    public float getBearing() {
        return bearing;
    }

    public int getError() {
        return error;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getSource() {
        return source;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    /**
     * Treats either coordinate equal to exactly 0 as unset, which is the state left by the no-arg
     * constructor and by any null source.
     */
    public boolean isValid() {
        return (latitude != 0) && (longitude != 0);
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    public LatLonPoint toLatLonPoint() {
        return new LatLonPoint(latitude, longitude);
    }

    public float getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    @Override
    public String toString() {
        return "LocationData{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                ", accuracy=" + accuracy +
                ", bearing=" + bearing +
                ", speed=" + speed +
                ", error=" + error +
                ", source=" + source +
                ", time=" + time +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor's read order field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
        dest.writeFloat(accuracy);
        dest.writeFloat(bearing);
        dest.writeFloat(speed);
        dest.writeInt(error);
        dest.writeInt(source);
        dest.writeLong(time);
    }
}
