/*
 * Six directions: four sides, plus inward and outward.
 */
package com.dorvivia.drawpanel.modules;

public enum Direction {
    UP,LEFT,DOWN,RIGHT,INNER,OUTER;
}
