/*
 * Mutable triple of address, latitude and longitude strings, any of which may be null.
 */
package info.syviren.weatheralarmspro.location;

public class GeoLocation {
	
	private String latitude = null;
	private String longitude = null;
	private String address = null;

	
	/**
	 * The parameter order is address, latitude, longitude, which differs from the field order.
	 */
	public GeoLocation(String pAddress, String pLatitude, String pLongitude){
		latitude = pLatitude;
		longitude = pLongitude;
		address = pAddress;
	}
	


	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}



	public String getAddress() {
		return address;
	}



	public void setAddress(String address) {
		this.address = address;
	}
	
	

}
