/*
 * Base class holding an int profile type; the constants give 1 for images and 2 for touch events,
 * and the no-arg constructor leaves the type 0 until it is set.
 */
package com.dorvivia.drawpanel.modules;

public class LayerProfile {
    protected int profileType;
    public final static int IMAGE_PROFILE = 1;
    public final static int TOUCH_EVENT = 2;

    public LayerProfile(int profileType) {
        this.profileType = profileType;
    }

    public LayerProfile() {
    }

    public int getProfileType() {
        return profileType;
    }

    public void setProfileType(int profileType) {
        this.profileType = profileType;
    }
}
