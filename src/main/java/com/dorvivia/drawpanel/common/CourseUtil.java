/*
 * Builds the file path of a page screenshot inside the course folder.
 */
package com.dorvivia.drawpanel.common;

import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;

public class CourseUtil {
    /**
     * Path is courseFolder/img/screenshot_<courseId>_<pageId>, with no file extension.
     */
    public static String getPageScreenshotFilePath(Course course,ClassPage classPage){
        return course.getFilePath()+"/img/screenshot_"+course.getCourseId()+"_"+classPage.getPageId();
    }
}
