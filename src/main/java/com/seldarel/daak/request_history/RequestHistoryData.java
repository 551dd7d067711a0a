/*
 * Plain holder for one help-request record, filled in by DaakDB and read by the history fragments
 * and their adapter. The constructor takes its arguments in a different order from the field
 * declarations: ids, type and active flag first, then image, name, time, address and coordinates.
 * Callers must match these positions. Coordinates stay as strings and are passed on unchanged as
 * intent extras. time is in seconds.
 */
package com.seldarel.daak.request_history;

public class RequestHistoryData {
	private int dbId;
	private int victimId;
	private String victimName;
	private int requestId;
	private String address;
	private long time;
	private String latitude;
	private String longitude;
	private int requestType;
	private int isRequestActive;
	private String image;
	
	/**
	 * Argument order: dbId, victimId, requestId, requestType, isRequestActive, image, victimName,
	 * time, address, latitude, longitude.
	 */
	public RequestHistoryData(int dbId, int victimId, int requestId, int requestType, int isRequestActive, String image, String victimName, long time, String address, String latitude, String longitude){
		this.dbId = dbId;
		this.victimId = victimId;
		this.victimName = victimName;
		this.requestId = requestId;
		this.time = time;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		this.requestType = requestType;
		this.isRequestActive = isRequestActive;
		this.image = image;
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int id) {
		this.dbId = id;
	}

	public int getVictimId() {
		return victimId;
	}

	public void setVictimId(int victimId) {
		this.victimId = victimId;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Takes an int that is widened to long, so a time outside the int range can only be set
	 * through the constructor.
	 */
	public void setTime(int time) {
		this.time = time;
	}

	public String getVictimName() {
		return victimName;
	}
	
	public void setVictimName(String victimName) {
		this.victimName = victimName;
	}
	
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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
	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	/**
	 * Returns the raw int flag; the adapter and fragments treat only 1 as active.
	 */
	public int isRequestActive() {
		return isRequestActive;
	}

	public void setIsRequestActive(int isRequestActivate) {
		this.isRequestActive = isRequestActivate;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
}
