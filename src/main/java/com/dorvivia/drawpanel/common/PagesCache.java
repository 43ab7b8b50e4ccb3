package com.dorvivia.drawpanel.common;

import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory page column (vertical order) of each open course, keyed by course id. The list
 * handed in is stored as is and returned live, so callers edit it in place.
 */
public class PagesCache {
    private static final PagesCache instance = new PagesCache();
    private final Map<String, List<ClassPage>> pages = new HashMap<>();

    private PagesCache() {
    }

    public static PagesCache getInstance() {
        return instance;
    }

    private static String key(Course course) {
        return course == null ? "" : String.valueOf(course.getCourseId());
    }

    public synchronized void setClassPageList(List<ClassPage> classPages, Course course) {
        pages.put(key(course), classPages != null ? classPages : new ArrayList<ClassPage>());
    }

    /**
     * Never null: an unknown course gets a new empty list, which is kept.
     */
    public synchronized List<ClassPage> getClassPageList(Course course) {
        List<ClassPage> list = pages.get(key(course));
        if (list == null) {
            list = new ArrayList<>();
            pages.put(key(course), list);
        }
        return list;
    }

    /**
     * Null when index is out of range.
     */
    public synchronized ClassPage getPage(Course course, int index) {
        List<ClassPage> list = getClassPageList(course);
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }
}
