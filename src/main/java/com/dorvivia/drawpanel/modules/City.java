/*
 * Gson model of a city read from the CityId and CityName keys, whose string form is the name.
 */
package com.dorvivia.drawpanel.modules;

import com.google.gson.annotations.SerializedName;

public class City {
	@SerializedName("CityId")
	public String cityId;
	@SerializedName("CityName")
	public String cityName;
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		City city = (City) o;

		// Only the id decides equality, so the same id with different names compares equal, and
		// two null ids are equal to each other.
		return cityId != null ? cityId.equals(city.cityId) : city.cityId == null;
	}

	@Override
	public int hashCode() {
		return cityId != null ? cityId.hashCode() : 0;
	}

	@Override
	public String toString() {
		return cityName;
	}
	
}
