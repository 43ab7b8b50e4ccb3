/*
 * Empty class with no fields or methods, so it carries only its type.
 */
package com.dorvivia.drawpanel.modules;

public class UserCourses {
}
