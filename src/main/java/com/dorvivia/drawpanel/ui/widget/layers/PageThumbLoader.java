/*
 * Keeps one shared loader, created on first call, that holds an LRU cache of rendered page bitmaps
 * and creates a PageRender for a page. Bitmaps are held through soft references, so the garbage
 * collector may clear them, and hits depend on ClassPage equality.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.StudentNoteManager;
import com.dorvivia.drawpanel.modules.ClassPage;

import java.lang.ref.SoftReference;

public class PageThumbLoader {

	private static PageThumbLoader pageThumbLoader = null;
	/**
	 * The capacity of 10 counts entries, since sizeOf is not overridden; removed entries are
	 * dropped without recycling their bitmaps.
	 */
	LruCache<ClassPage, SoftReference<Bitmap>> lruCache = new LruCache<ClassPage, SoftReference<Bitmap>>(10) {

		@Override
		protected void entryRemoved(boolean evicted, ClassPage key, SoftReference<Bitmap> oldValue,
				SoftReference<Bitmap> newValue) {

		}
	};

	private PageThumbLoader() {
	}

	public static PageThumbLoader getLoader() {
		return pageThumbLoader == null ? (pageThumbLoader = new PageThumbLoader()) : pageThumbLoader;
	}

	public PageRender classPage(ClassPage page, CoursesReader coursesReader, StudentNoteManager studentNoteManager) {
		return new PageRender(page, coursesReader, studentNoteManager);
	}

}
