package com.dorvivia.drawpanel.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Zips the files into zip. Entry names are the paths relative to the files' deepest common
     * folder, so a course folder's files keep their layout (course.db, img/..., sound/...).
     */
    public static void zipFiles(Collection<File> files, File zip) throws IOException {
        String base = commonFolder(files);
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)))) {
            for (File file : files) {
                String name = file.getAbsolutePath().substring(base.length()).replace(File.separatorChar, '/');
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(0); // a fixed time, so the same files zip to the same bytes
                out.putNextEntry(entry);
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
        }
    }

    /**
     * The deepest folder holding all files, with a trailing separator.
     */
    private static String commonFolder(Collection<File> files) {
        String common = null;
        for (File file : files) {
            String parent = file.getAbsoluteFile().getParent() + File.separator;
            if (common == null) {
                common = parent;
            } else {
                while (!parent.startsWith(common)) {
                    String trimmed = common.substring(0, common.length() - 1);
                    common = trimmed.substring(0, trimmed.lastIndexOf(File.separatorChar) + 1);
                }
            }
        }
        return common == null ? "" : common;
    }
}
