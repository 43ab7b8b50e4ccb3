/*
 * Renders a ClassPage into a bitmap on a worker thread. prepareData loads the canvas size, the
 * image entries, the teacher touch events (plus student ones when enabled) and the audio entries,
 * then picks a scale that fits the canvas inside the target view. getPageBitmap either returns a
 * bitmap from the shared PageThumbLoader cache or draws images, strokes and audio buttons onto a
 * white bitmap and stores it there. loadToView hands the result to the view through post and
 * checks the view's tag, while getPageSync calls a listener on the worker thread. The fields
 * filled by prepareData are the only input to the drawing steps, so prepareData must run first.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dorvivia.drawpanel.MainApp;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.StudentNoteManager;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * 渲染classPage对应的page到View！
 * 渲染时会覆盖ImageView之前渲染中的状态！
 *
 */
public class PageRender {

	/**
	 * Serves as the cache key in PageThumbLoader and as the view tag that marks which page a view
	 * is waiting for.
	 */
	ClassPage mPage;
	private List<AudioProfile> audioProfiles;
	private List<ImageProfile> imageProfiles;
	private List<TouchEvent> touchEvents;
	private List<RecognizeRegion> allRecRegions;
	private ImageView targetView;
	private List<Matrix> matrixList = new ArrayList<>();
	private CoursesReader coursesReader;
	private StudentNoteManager studentNoteManager;
	/**
	 * Forced to false in the constructor when no student note manager is given.
	 */
	private boolean drawStudentData = true;
	/**
	 * Factor from canvas coordinates to bitmap pixels; it applies to image rects, stroke points,
	 * stroke widths and audio buttons alike.
	 */
	private float scale = 1f;
	private List<SpeakScore> speakCores;
	private OnBitmapRenderdListener onBitmapRenderdListener;
	private String pathPrefix;
	private CanvasProerties canvasProperties;

	protected PageRender(ClassPage page, CoursesReader coursesReader, StudentNoteManager studentNoteManager) {
		super();
		mPage = page;
		this.coursesReader = coursesReader;
		this.studentNoteManager = studentNoteManager;
		if (studentNoteManager == null)
			drawStudents(false);
	}

	/**
	 * 在子线程中获取数据和渲染图片，最后提交到View所在的UI线程;
	 *
	 * @param targetView
	 */
	public void loadToView(final ImageView targetView) {
		// The tag is set before the background work starts; the posted runnable sets the bitmap
		// only if the tag still equals this page, so a view since given another page keeps that
		// page's image.
		targetView.setTag(mPage);
		this.targetView = targetView;
		// A one-element array lets the lambda store a result that the posted runnable reads, since
		// captured locals must be effectively final.
		final Bitmap[] pageBitmap = new Bitmap[1];
		Executors.newCachedThreadPool().execute(() -> {
			prepareData();
			pageBitmap[0] = getPageBitmap();
			targetView.post(new Runnable() {

				@Override
				public void run() {
					if (mPage.equals(targetView.getTag()))
						targetView.setImageBitmap(pageBitmap[0]);
				}

			});
		});
	}

	public void getPageSync(OnBitmapRenderdListener onBitmapRenderdListener) {
		setOnBitmapRenderdListener(onBitmapRenderdListener);
		Executors.newCachedThreadPool().execute(() -> {
			prepareData();
			Bitmap bitmap = getPageBitmap();
			// Runs on the worker thread, so a listener that touches views must switch to the UI
			// thread itself.
			if (onBitmapRenderdListener != null) {
				onBitmapRenderdListener.onBitmaoRenderd(bitmap);
			}
		});
	}

	protected OnBitmapRenderdListener getOnBitmapRenderdListener() {
		return onBitmapRenderdListener;
	}

	protected void setOnBitmapRenderdListener(OnBitmapRenderdListener onBitmapRenderdListener) {
		this.onBitmapRenderdListener = onBitmapRenderdListener;
	}

	public void drawStudents(boolean drawStudentData) {
		this.drawStudentData = drawStudentData;
	}

	private void prepareData() {
		canvasProperties = coursesReader.getCanvasProperties(mPage);
		float scaleX = 1f, scaleY = 1f;
		if (targetView != null) {
			float viewW = targetView.getMeasuredWidth();
			float viewH = targetView.getMeasuredHeight();
			// The smaller ratio wins so the whole canvas fits. Example: a 540x960 view and a
			// 1080x1440 canvas give 0.5 and 0.667, so scale is 0.5 and the bitmap is 540x720.
			scaleX = viewW / canvasProperties.getWidth();
			scaleY = viewH / canvasProperties.getHeight();
		}
		scale = scaleX > scaleY ? scaleY : scaleX;
		// A view not yet measured has zero size, which would give scale 0; the page is then
		// rendered at full canvas size.
		if (scale == 0)
			scale = 1f;
		imageProfiles = coursesReader.getImgeProfiles(mPage);
		touchEvents = coursesReader.getTouchPaths(-1, -1L, DrawPanelView.OperatorType.TEACHER.type, mPage);
		if (drawStudentData && studentNoteManager != null) {
			List<TouchEvent> stuTouchPaths = studentNoteManager.getTouchPaths(-1, -1L, DrawPanelView.OperatorType.STUDENT.type, mPage);
			// Student events are appended after teacher events; drawPaths later sorts all of them
			// by time.
			touchEvents.addAll(coursesReader.handlePoints(stuTouchPaths, mPage));
		}
		audioProfiles = coursesReader.getAudiosOfSinglePage(mPage);
		ArrayList<ClassPage> classPages = new ArrayList<>();
		classPages.add(mPage);
		// Builds matrixList from imageProfiles, so it must run after imageProfiles is loaded;
		// getAllImageRectFProfileMap reads matrix i for profile i.
		getImageMatrix();
	}

	private Bitmap getPageBitmap() {
		// A cache miss is an absent entry, a reference cleared by the garbage collector, or a
		// recycled bitmap; a hit is returned as is, whatever scale it was drawn at.
		SoftReference<Bitmap> softReference = PageThumbLoader.getLoader().lruCache.get(mPage);
		if (softReference == null || softReference.get() == null || softReference.get().isRecycled()) {
		} else {
			return softReference.get();
		}
		// RGB_565 has no alpha channel, so the white erase gives an opaque page background.
		Bitmap bitmap = Bitmap.createBitmap((int) (canvasProperties.getWidth() * scale), (int) (canvasProperties.getHeight() * scale), Bitmap.Config.RGB_565);
		bitmap.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		draw(canvas);
		PageThumbLoader.getLoader().lruCache.put(mPage, new SoftReference<Bitmap>(bitmap));
		return bitmap;
	}

	/**
	 * Images go at the bottom, strokes over them, and audio buttons on top.
	 */
	private void draw(Canvas canvas) {
		drawImage(canvas);
		drawPaths(canvas);
		drawAudios(canvas);
	}

	private void drawSpeakExam(Canvas canvas) {
		int drawable_res = R.drawable.src_start_play;
		for (int j = 0; j < speakCores.size(); j++) {
			speakCores.get(j);
			Drawable audioViewBg = MainApp.getInstance().getResources().getDrawable(drawable_res);
			AudioProfile audioProfile = audioProfiles.get(j);
			Rect audio_rect = new Rect((int) (audioProfile.getBtnLeft() * scale), (int) (audioProfile.getBtnTop() * scale), (int) ((audioProfile.getBtnLeft() + 100) * scale), (int) ((audioProfile.getBtnTop() + 100) * scale));
			audioViewBg.setBounds(audio_rect);
			audioViewBg.draw(canvas);
		}
	}

	private void drawAudios(Canvas canvas) {
		for (int i = 0; i < audioProfiles.size(); i++) {
			// A resource id of 0 means the entry has no own button image, so the default icon is
			// used.
			int drawable_res = audioProfiles.get(i).getPlayBtnResId() == 0 ? R.drawable.ic_jiang
					: audioProfiles.get(i).getPlayBtnResId();
			Drawable audioViewBg = MainApp.getInstance().getResources().getDrawable(drawable_res);
			AudioProfile audioProfile = audioProfiles.get(i);
			// Each button is a 100x100 square in canvas units at the entry's position. Example: at
			// scale 0.5, left 200 and top 300 give (100,150,150,200).
			Rect audio_rect = new Rect((int) (audioProfile.getBtnLeft() * scale), (int) (audioProfile.getBtnTop() * scale), (int) ((audioProfile.getBtnLeft() + 100) * scale), (int) ((audioProfile.getBtnTop() + 100) * scale));
			audioViewBg.setBounds(audio_rect);
			audioViewBg.draw(canvas);
		}
	}

	private void drawPaths(Canvas canvas) {
		// Sorting by event time interleaves teacher and student strokes chronologically;
		// Collections.sort is stable, so events with equal times keep their load order.
		Collections.sort(touchEvents, (lhs, rhs) -> Long.compare(lhs.getEventTime(), rhs.getEventTime()));

		List<HandWritingLayer.DrawPath> paths = convertPointToPath(touchEvents);
		// 所有路径;
		if (paths == null) {
			paths = new ArrayList<>();
		}
		for (int i = 0; i < paths.size(); i++) {
			HandWritingLayer.DrawPath drawPath = paths.get(i);
			drawPath.paint.setColor(drawPath.color);
			drawPath.paint.setMaskFilter(drawPath.mf);
			// Only the width is scaled here, because convertPointToPath already scaled the
			// coordinates but stored the raw width.
			drawPath.paint.setStrokeWidth(drawPath.strokeWidth * scale);
			drawPath.paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(drawPath.path, drawPath.paint);
		}
	}

	/**
	 * A down starts a stroke, and each move or up adds a quadratic segment whose control point is
	 * the previous point and whose end is the midpoint to the current one. A stroke is kept only
	 * when its up arrives, and moves or ups with no open stroke are skipped.
	 */
	private List<HandWritingLayer.DrawPath> convertPointToPath(List<TouchEvent> touchEvents) {
		List<HandWritingLayer.DrawPath> paths = new ArrayList<>();
		Path path = null;// 手指挥动 path
		float ox = 0, oy = 0;
		HandWritingLayer.DrawPath drawPath = null;
		for (int i = 0; i < touchEvents.size(); i++) {
			TouchEvent event = touchEvents.get(i);
			// Scales the TouchEvent objects in place, so the list's coordinates are changed after
			// this call.
			event.setY(event.getY() * scale);
			event.setX(event.getX() * scale);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path = new Path();
				path.moveTo(event.getX(), event.getY());
				drawPath = new HandWritingLayer.DrawPath();
				drawPath.path = path;
				drawPath.strokeWidth = event.getWidth();
				// The colour is stored as a decimal integer string; Integer.parseInt throws
				// NumberFormatException for anything else.
				drawPath.color = Integer.parseInt(event.getColor());
				drawPath.operateId = event.getOperateId();
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setAntiAlias(true);
				paint.setColor(Integer.parseInt(event.getColor()));
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(event.getWidth());
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStrokeJoin(Paint.Join.ROUND);
				drawPath.paint = paint;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (path == null)
					continue;
				// Example: previous point (10,10) and current point (20,30) add a curve with
				// control (10,10) ending at (15,20), which smooths the polyline.
				path.quadTo(ox, oy, (event.getX() + ox) / 2, (event.getY() + oy) / 2);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (path == null)
					continue;
				path.quadTo(ox, oy, (event.getX() + ox) / 2, (event.getY() + oy) / 2);
				paths.add(drawPath);
				path = null;
			}
			// The continue statements above skip this update, so ignored points never become the
			// next control point.
			ox = event.getX();
			oy = event.getY();
		}
		return paths;
	}

	/**
	 * Two passes over the same map draw PDF images first as a base and all other images over them;
	 * order within each pass follows HashMap iteration. Images with equal rects share one key, and
	 * only the last one put is kept.
	 */
	private void drawImage(Canvas canvas) {
		Map<Rect, ImageProfile> imageRectFProfileMap = getAllImageRectFProfileMap();
		Set<Rect> keySet = imageRectFProfileMap.keySet();

		for (Rect rectF : keySet) {
			ImageProfile imageProfile = imageRectFProfileMap.get(rectF);
			if (!imageProfile.isPdfImage)
				continue;
			drawImage(imageProfile, rectF, canvas);
		}
		for (Rect rectF : keySet) {
			ImageProfile imageProfile = imageRectFProfileMap.get(rectF);
			if (imageProfile.isPdfImage)
				continue;
			drawImage(imageProfile, rectF, canvas);
		}
	}

	public void setPathPrefix(String pathPrefix) {
		this.pathPrefix = pathPrefix;
	}

	/**
	 * When a file cannot be decoded the whole canvas is filled white, wiping whatever was drawn
	 * before; a decoded bitmap is recycled right after drawing, since it is used only once.
	 */
	private void drawImage(ImageProfile imageProfile, Rect rectF, Canvas canvas) {
		Bitmap bitmap = decodeThumnail(imageProfile);
		if (bitmap == null) {
			canvas.drawColor(Color.WHITE);
		} else {
			canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectF, null);
			bitmap.recycle();
		}
	}

	private Bitmap decodeThumnail(ImageProfile imageProfile) {
		String path = pathPrefix + "/" + imageProfile.path + "/" + imageProfile.name;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at one eighth of each dimension, for example 4000x3000 becomes 500x375;
		// drawBitmap then stretches it into the target rect.
		options.inSampleSize = 8;
		Bitmap fileBitmap = BitmapFactory.decodeFile(path, options);
		return fileBitmap;
	}

	// 按图片尺寸和缩放比例计算每张图片的绘制区域
	private Map<Rect, ImageProfile> getAllImageRectFProfileMap() {
		Map<Rect, ImageProfile> projectImagePofileMap = new HashMap<>();
		projectImagePofileMap.clear();
		for (int i = 0; i < imageProfiles.size(); i++) {
			ImageProfile imageProfile = imageProfiles.get(i);
			String path = pathPrefix + "/" + imageProfile.path + "/" + imageProfile.name;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Reads only the image dimensions without allocating pixels, so picWidth and picHeight
			// cost no full decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int picWidth = opts.outWidth;
			int picHeight = opts.outHeight;
			// When the header decode yields no size, the EXIF width and length tags are used, each
			// defaulting to 1; an IOException leaves the failed values in place.
			if (picWidth <= 0 || picHeight <= 0) {
				try {
					ExifInterface exifInterface = new ExifInterface(path);
					picWidth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
					picHeight = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
				} catch (IOException ignored) {
				}

			}
			float[] value = new float[9];
			matrixList.get(i).getValues(value);
			// Indexes 2 and 5 are the matrix's x and y translation; they and the scale factors are
			// written back into the profile.
			imageProfile.startX = value[2];
			imageProfile.startY = value[5];
			imageProfile.scaleX = value[Matrix.MSCALE_X];
			imageProfile.scaleY = value[Matrix.MSCALE_Y];
			float scaledWidth = picWidth * imageProfile.scaleX;
			float scaledHeight = picHeight * imageProfile.scaleY;
			float left, right, top, bottom;
			// Example: startX 100, scaleX 0.5, an 800px-wide image and scale 0.5 give left 50 and
			// right 50 + 400 * 0.5 = 250.
			left = imageProfile.startX * scale;
			top = imageProfile.startY * scale;
			right = left + scaledWidth * scale;
			bottom = top + scaledHeight * scale;
			projectImagePofileMap.put(new Rect((int) left, (int) top, (int) right, (int) bottom), imageProfile);
		}
		return projectImagePofileMap;
	}

	private void getImageMatrix() {
		matrixList.clear();
		for (ImageProfile imageProfile : imageProfiles) {
			if (imageProfile != null) {
				Matrix matrix = new Matrix();
				// Translating by start/scale and then scaling by scale makes the final translation
				// equal start again. Example: startX 100 and scaleX 2 translate by 50, which
				// postScale turns back into 100.
				matrix.postTranslate(imageProfile.startX / imageProfile.scaleX, imageProfile.startY / imageProfile.scaleY);
				matrix.postScale(imageProfile.scaleX, imageProfile.scaleY);
				matrixList.add(matrix);
			}
		}
	}

	public interface OnBitmapRenderdListener {

		void onBitmaoRenderd(Bitmap bitmap);

	}

}
