package com.dorvivia.drawpanel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.chuanjieguodu.studyroom.student";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "publishStudentVersion";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.0.1";
  public static final String ALI_FEEDBACK_KEY = "YOUR_ALI_FEEDBACK_KEY";
  public static final String ALI_FEEDBACK_SECRET = "YOUR_ALI_FEEDBACK_SECRET";
  public static final boolean IS_STUDENT = true;
}
