/*
 * Gson-mapped province identified by provinceId alone, while provinceName is used for display.
 */
package com.dorvivia.drawpanel.modules;

import com.google.gson.annotations.SerializedName;

public class Province {
    @SerializedName("ProvinceId")
    public String provinceId;
    @SerializedName("ProvinceName")
    public String provinceName;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Province province = (Province) o;
        // Only the id is compared, so a different name does not break equality, and two null ids
        // count as equal.
        return provinceId != null ? provinceId.equals(province.provinceId) : province.provinceId == null;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating two null ids as equal.
        return provinceId != null ? provinceId.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Returns null when the JSON had no ProvinceName.
        return provinceName;
    }
}
