/*
 * File helpers: a breadth-first listing of the files under a folder, and a path to a file whose
 * folder is made on demand.
 */
package com.dorvivia.drawpanel.common;

import java.io.File;
import java.util.LinkedList;

public class DirTraversal {

    /**
     * Every file (not folder) under dir, at any depth.
     */
    public static LinkedList<File> listLinkedFiles(String dir) {
        LinkedList<File> files = new LinkedList<>();
        LinkedList<File> dirs = new LinkedList<>();
        dirs.add(new File(dir));
        while (!dirs.isEmpty()) {
            // Folders are queued at the end and taken from the front, so shallower files come
            // first. listFiles gives null for a path that is not a readable folder; it is skipped,
            // so a missing dir yields an empty list.
            File[] children = dirs.removeFirst().listFiles();
            if (children == null) continue;
            for (File child : children) {
                if (child.isDirectory()) {
                    dirs.add(child);
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }

    /**
     * The file fileName in dir; dir is created when missing.
     */
    public static File getFilePath(String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // Only the folder is made; the file itself is not created.
            folder.mkdirs();
        }
        return new File(folder, fileName);
    }
}
