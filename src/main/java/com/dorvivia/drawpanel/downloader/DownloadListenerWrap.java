/*
 * Handles a finished course package download. The request tag is parsed as a RequestCourseItem,
 * and its course id names the folder under the course cache that receives the unpacked zip. A
 * package that holds course.properties first replaces any locally scanned course with the same id
 * and flags that id in the COURSE_STATE preference. Any existing target is then cleared and the
 * zip is unpacked. Finally the item's status is set to 5 and two EventBus events go out:
 * CourseAddEvent first, then CourseDownloadedEvent.
 */
package com.dorvivia.drawpanel.downloader;

import com.google.gson.Gson;
import com.huxq17.download.DownloadRequest;
import com.huxq17.download.Pump;
import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.drawpanel.CourseScanner;
import com.dorvivia.drawpanel.MainApp;
import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.RequestCourseItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.zeroturnaround.zip.ZipUtil;

public class DownloadListenerWrap implements DownloadRequest.OnDownloadSuccessListener {

    private static DownloadListenerWrap downloadListenerWrap;
    /**
     * Instances come only from getInstance, which creates one lazily without locking; the listener
     * keeps no per-download state, so one shared object serves every request.
     */
    private DownloadListenerWrap() {
    }

    public static DownloadListenerWrap getInstance() {
        if (downloadListenerWrap == null) {
            downloadListenerWrap = new DownloadListenerWrap();
        }
        return downloadListenerWrap;
    }

    @Override
    public void onDownloadSuccess(File file, DownloadRequest downloadRequest) {
        String tag = downloadRequest.getTag();
        // The tag must be the JSON of a RequestCourseItem, since every later step depends on the
        // course id it carries.
        RequestCourseItem requestCourseItem = new Gson().fromJson(tag, RequestCourseItem.class);
        System.out.println("unzipFile-------------------------------------");
        unzipFile(requestCourseItem);
    }

    private void unzipFile(RequestCourseItem requestCourseItem) {

        // The target is the cache path with the course id appended as plain text. The guard below
        // stops here, logging the id and posting no event, when that path resolves outside the
        // cache. For example, an id of "../x" resolves to a sibling of the cache folder and is
        // rejected.
        File target = new File(PathUtil.getCourseCache() + requestCourseItem.getCourseCreateId());
        if (!isInsideDir(new File(PathUtil.getCourseCache()), target)) {
            LogUtil.d("unzip", "invalid course id: " + requestCourseItem.getCourseCreateId());
            return;
        }

        // The course id is also used as the Pump download id to find the downloaded zip on disk.
        String coursePackagePath = Pump.getDownloadInfoById(requestCourseItem.getCourseCreateId()).getDownloadFile().getAbsolutePath();
        LogUtil.d("unzip", coursePackagePath);

        // Only a package carrying course.properties triggers the replacement of an existing local
        // copy and the preference flag.
        if (ZipUtil.containsEntry(new File(coursePackagePath), "course.properties")) {
            byte[] configByte = ZipUtil.unpackEntry(new File(coursePackagePath), "course.properties");
            InputStream is = new ByteArrayInputStream(configByte);
            CourseScanner scanner = new CourseScanner(MainApp.getInstance());
            List<Course> localCourses = scanner.getLocalCourses();
            // Deletes the files and the scanner cache entry of the first local course whose id
            // matches, then stops looking.
            for (Course localCourse : localCourses) {
                if (localCourse.getCourseId().equals(requestCourseItem.getCourseCreateId())) {
                    LogUtil.d("containsEntry", "" + requestCourseItem.getCourseCreateId());
                    Utils.deleteAllFiles(new File(localCourse.getFilePath()));
                    scanner.deleteFromLocalCache(localCourse);
                    break;
                }
            }
            Utils.addSpBoolean("COURSE_STATE", requestCourseItem.getCourseCreateId(), true);
        }
        // The old target is removed whether it is a file or a folder, so the unpack starts from an
        // empty location.
        if (target.exists()) {
            if (target.isFile()) {
                target.delete();
            } else {
                Utils.deleteAllFiles(target);
            }
        }
        ZipUtil.unpack(new File(coursePackagePath), target);
        // The status is set before either event is built, so both listeners see the same updated
        // item.
        requestCourseItem.setStatus(5);
        EBEvent.CourseAddEvent event = new EBEvent.CourseAddEvent();
        event.requestCourseItem = requestCourseItem;
        EventBus.getDefault().post(event);

        EBEvent.CourseDownloadedEvent downloadedEvent = new EBEvent.CourseDownloadedEvent();
        downloadedEvent.requestCourseItem = requestCourseItem;
        EventBus.getDefault().post(downloadedEvent);
    }

    /**
     * Canonical paths resolve ".." and links before the comparison. The appended separator keeps a
     * sibling folder such as "cacheX" from matching "cache". It also rejects the cache folder
     * itself, which is what an empty course id yields. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
