/*
 * Shows a dialog that lists a PDF's pages as a four-column grid of thumbnails, which the user taps
 * to select or deselect. Callers build it, pass in the already opened document with setPdfUri, add
 * buttons, then call show, which attaches the adapter. Selections are read back through
 * getSelectedPosition. Missing thumbnails are rendered on a computation thread at a tenth of page
 * size, saved as files in a cache directory and loaded with Picasso, while cached ones are loaded
 * directly. Dismissing or cancelling the dialog empties that cache directory on a background
 * thread.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.Utils;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("SetTextI18n")
public class ChoosePdfPageDialog {
    private final AlertDialog.Builder builder;
    @BindView(R.id.list_view)
    RecyclerView listView;
    /**
     * Holds the zero-based indices of the selected pages, in tap order. The click handler changes
     * whichever list is set here, so a list passed to setSelectedPosition is edited in place.
     */
    private List<Integer> selectedPosition = new ArrayList<>();
    /**
     * Stays 0, so the grid stays empty, until setPdfUri reads a page count.
     */
    private int pageCount = 0;
    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;
    private File pdfCacheDir;
    private Context mContext;
    private Uri pdfFileUri;
    /**
     * A cached pool, used only to run cache deletion off the calling thread.
     */
    private ExecutorService executorService;

    public ChoosePdfPageDialog(Context context) {
        mContext = context;
        builder = new AlertDialog.Builder(context);
        pdfCacheDir = new File(PathUtil.getMainPath(), "pdfCache");
        builder.setTitle("");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pdf_page_list, null, false);
        builder.setView(view);
        ButterKnife.bind(this, view);
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        listView.setLayoutManager(manager);
        // Both dismiss and cancel clear the thumbnail cache, so rendered thumbnails do not outlive
        // the dialog.
        builder.setOnDismissListener(dialog -> {
            deleteTempFiles();
        });
        builder.setOnCancelListener(dialog -> {
            deleteTempFiles();
        });
        this.executorService = Executors.newCachedThreadPool();
    }

    private void deleteTempFiles() {
        executorService.execute(() -> {
            Utils.deleteAllFiles(pdfCacheDir);
        });
    }

    public void setPdfUri(Uri fileUri, PdfiumCore pdfiumCore, PdfDocument pdfDocument) {
        pdfFileUri = fileUri;
        try {
            // Opening the descriptor and closing it at once only checks that the URI is readable.
            // An IOException skips the assignments below, which leaves the core, the document and
            // the page count as they were.
            ParcelFileDescriptor fd = this.getContext().getContentResolver().openFileDescriptor(pdfFileUri, "r");
            if (fd != null) {
                fd.close();
            }
            this.pdfiumCore = pdfiumCore;
            this.pdfDocument = pdfDocument;
            PdfDocument.Meta meta = pdfiumCore.getDocumentMeta(pdfDocument);
            String title = meta.getTitle();
            builder.setTitle(title);
            pageCount = pdfiumCore.getPageCount(pdfDocument);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Context getContext() {
        return mContext;
    }

    public void setPositiveButton(String positive, DialogInterface.OnClickListener onClickListener) {
        builder.setPositiveButton(positive, onClickListener);
    }

    public void setNegativeButton(String negative, DialogInterface.OnClickListener onClickListener) {
        builder.setNegativeButton(negative, onClickListener);
    }

    public void show() {
        AlertDialog dialog = builder.create();

        dialog.show();
        // The adapter is attached after the dialog is shown, and its item count comes from
        // pageCount, so setPdfUri must run before this.
        PdfPageItemApdapter pdfPageItemApdapter = new PdfPageItemApdapter();
        listView.setAdapter(pdfPageItemApdapter);
    }

    public List<Integer> getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(List<Integer> selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Item holder whose imageFile records which cache file it is currently bound to, so a late
     * render result can be checked against it.
     */
    class PdfPageItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view)
        ImageView imageView;
        @BindView(R.id.page_index)
        TextView pageIndex;
        File imageFile;

        PdfPageItemHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class PdfPageItemApdapter extends RecyclerView.Adapter<PdfPageItemHolder> {
        LayoutInflater layoutInflater;

        @NonNull
        @Override
        public PdfPageItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The inflater is created on first use and reused for later items.
            if (layoutInflater == null) {
                layoutInflater = LayoutInflater.from(getContext());
            }
            View itemView = layoutInflater.inflate(R.layout.item_pdf_page, parent, false);
            PdfPageItemHolder pdfPageItemHolder = new PdfPageItemHolder(itemView);
            return pdfPageItemHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull PdfPageItemHolder holder, int position) {
            // The cache name joins the encryptMD5 result for the URI path with the page index, so
            // index 3 gives "<hash>-3" and each page of each file maps to its own file.
            String cacheFileName = com.dorvivia.baseframe.common.Utils.encryptMD5(pdfFileUri.getPath()) + "-" + position;
            File file = new File(pdfCacheDir, cacheFileName);
            holder.imageFile = file;
            if (holder.imageFile.exists()) {
                Picasso.get().load(file).placeholder(R.drawable.ic_pdf).into(holder.imageView);
            } else {
                // Cancelling any Picasso load still pending for a recycled holder stops it from
                // replacing the placeholder with another page's image.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageResource(R.drawable.ic_pdf);
                // The render job runs on the computation scheduler and is observed on the main
                // thread, so rendering stays off the UI thread while onNext can still touch views.
                Observable.<File>create(e -> {
                    try {
                        // Pages are opened, rendered and closed under the document's lock, so no
                        // other thumbnail closes a page in use or changes the page map meanwhile.
                        Bitmap bitmap;
                        synchronized (pdfDocument) {
                            Size pageSize = pdfiumCore.getPageSize(pdfDocument, position);
                            long pinter = pdfiumCore.openPage(pdfDocument, position);
                            // Thumbnails are a tenth of the page size, truncated, so a 612 by 792
                            // page gives 61 by 79 pixels. A side under 10 truncates to 0, which
                            // createBitmap rejects, and that ends in onError.
                            int w = (int) (pageSize.getWidth() * 0.1);
                            int h = (int) (pageSize.getHeight() * 0.1);

                            // RGB_565 uses two bytes per pixel and has no alpha channel.
                            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, position, 0, 0,
                                    w, h, false);
                            // Makes sure the cache directory exists before saveFile writes into
                            // it.
                            if (!pdfCacheDir.exists()) {
                                pdfCacheDir.mkdirs();
                            }

                            // Close the native page and drop it from the document's open-page map
                            Class<?> pdfuimCoreCls = Class.forName("com.shockwave.pdfium.PdfiumCore");
                            Method mthodClosePage = pdfuimCoreCls.getDeclaredMethod("nativeClosePage", long.class);
                            mthodClosePage.setAccessible(true);
                            mthodClosePage.invoke(pdfiumCore, pinter);

                            Class<?> pdfuimDocumentCls = Class.forName(pdfDocument.getClass().getName());
                            Field fieldNativePage = pdfuimDocumentCls.getDeclaredField("mNativePagesPtr");
                            fieldNativePage.setAccessible(true);
                            ArrayMap<Integer, Long> map = (ArrayMap<Integer, Long>) fieldNativePage.get(pdfDocument);
                            // position is autoboxed here, so the entry is removed by its
                            // page-index key.
                            map.remove(position);
                            LogUtil.e("rendringSize:", map.size());
                        }

                        // The file is saved after the lock is released, so other pages can render
                        // while this one is written.
                        Utils.saveFile(bitmap, file.getPath());
                        e.onNext(file);
                        e.onComplete();
                    } catch (Exception ex) {
                        e.onError(ex);
                    }

                }).subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(File file) {
                                // The holder may have been rebound to another page while rendering
                                // ran, so the image is loaded only if the holder still expects
                                // this file.
                                if (file.equals(holder.imageFile)) {
                                    Picasso.get().load(file).placeholder(R.drawable.ic_pdf).into(holder.imageView);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Render and save failures are only printed, and the item keeps
                                // its placeholder.
                                e.printStackTrace();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
            // Shown numbers are one-based, so index 0 is labelled 1.
            holder.pageIndex.setText(String.format("%d", position + 1));

            holder.itemView.setOnClickListener(v -> {
                if (selectedPosition.contains(position)) {
                    // The Integer cast makes this remove by value, since a plain int would remove
                    // by list index.
                    selectedPosition.remove((Integer) position);
                } else {
                    selectedPosition.add(position);
                }
                // Rebinding this item applies the new background and text colour set below.
                notifyItemChanged(position);
            });
            if (selectedPosition.contains(position)) {
                holder.itemView.setBackgroundColor(getContext().getResources().getColor(R.color.green_complete));
                holder.pageIndex.setTextColor(Color.WHITE);
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holder.pageIndex.setTextColor(Color.BLACK);
            }

        }

        @Override
        public int getItemCount() {
            return pageCount;
        }
    }
}
