/*
 * Shows a centered dialog with two four-column grids, one of stroke widths and one of colors, and
 * reports the chosen pair to a listener when the dialog is dismissed. The constructor sizes the
 * window by device kind and by type, hides one grid for type 2 or -1, and then loads the resource
 * arrays and attaches the two adapters. Both adapters share initialWidth and initialColor. A tap
 * updates the field and rebinds the grid so that items equal to it show as checked. A color tap,
 * or a width tap when type is 2, closes the dialog, and the dismiss override hands the current
 * width and color to the listener.
 */
package com.dorvivia.drawpanel.ui.widget;

import static com.dorvivia.baseframe.common.Utils.dip2px;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.Utils;

public class ColorWidthChooserDialog extends Dialog {
    private String[] colorArray;
    private int[] widthArray;
    private RecyclerView penWidthList;
    private RecyclerView penColorList;
    /**
     * Picks the layout and the width array. 2 hides the color grid and uses the eraser widths, -1
     * hides the width grid, and 0 uses the line widths. Any value other than 2 or 0, including -1,
     * falls through to the half-transparent widths.
     */
    private int type = 0;

    public void setListener(OnColorAndWidthSelectedListener listener) {
        this.listener = listener;
    }

    private OnColorAndWidthSelectedListener listener;
    /**
     * Holds the current selection. The constructor overwrites both defaults with its arguments,
     * the adapters compare every item against them, and dismiss reports them.
     */
    private int initialColor = 0xFFFF00;
    private int initialWidth = 5;

    public interface OnColorAndWidthSelectedListener {
        void onColorAndWidthSelected(int width, @ColorInt int color);
    }

    /**
     * colorInt is compared by equality with Color.parseColor results, which carry full alpha. For
     * example, "#FF0000" parses to 0xFFFF0000, so passing 0xFF0000 leaves no color checked. width
     * is likewise matched by equality against the width array.
     */
    public ColorWidthChooserDialog(Context context, int type, int colorInt, int width) {
        super(context, R.style.NotitleDialog);
        this.type = type;
        LinearLayout viewGroup = (LinearLayout) View.inflate(context, R.layout.dialog_color_width_chooser, null);
        setContentView(viewGroup);
        // On phones the inflated root is stacked vertically; on tablets it keeps the orientation
        // set in the layout.
        if (!Utils.isPad(context)){
            viewGroup.setOrientation(LinearLayout.VERTICAL);
        }
        penWidthList = findViewById(R.id.pen_width_list);
        penColorList = findViewById(R.id.pen_color_list);
        // The device-based size is set first, so the two single-grid types then replace it with
        // 345 by 310 dp before the attributes are applied.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (Utils.isPad(context)) {
            lp.width = dip2px(context, 685);
            lp.height = dip2px(context, 350);

        } else {
            lp.width = dip2px(context, 342.5F);
            lp.height = dip2px(context, 350);
        }
        lp.gravity = Gravity.CENTER;
        if (type == 2) {
            lp.width = dip2px(context, 345);
            lp.height = dip2px(context, 310);
            findViewById(R.id.color_layout).setVisibility(View.GONE);
        } else if (type == -1) {
            lp.width = dip2px(context, 345);
            lp.height = dip2px(context, 310);
            findViewById(R.id.width_layout).setVisibility(View.GONE);
        }
        getWindow().setAttributes(lp);
        penWidthList.setLayoutManager(new GridLayoutManager(context, 4));
        penColorList.setLayoutManager(new GridLayoutManager(context, 4));
        // The spacing of 5 is raw pixels, not dp, and is added above every item except the one at
        // adapter position 0.
        penColorList.addItemDecoration(new SpaceItemDecoration(5));
        penWidthList.addItemDecoration(new SpaceItemDecoration(5));

        // Stores the incoming selection that the adapters compare against when they bind.
        initialWidth = width;
        initialColor = colorInt;
        initialDataToView();
    }

    /**
     * Colors come from a string array and are parsed on every bind; widths come from an int array
     * chosen by type.
     */
    private void initialDataToView() {
        colorArray = getContext().getResources().getStringArray(R.array.color_array);
        if (type == 2) {
            widthArray = getContext().getResources().getIntArray(R.array.ereaser_width);
        } else if (type == 0) {
            widthArray = getContext().getResources().getIntArray(R.array.line_width);
        } else {
            widthArray = getContext().getResources().getIntArray(R.array.line_half_trans_width);
        }
        penWidthList.setAdapter(new LineWidthAdapter());
        penColorList.setAdapter(new LineColorAdapter());
    }

    /**
     * Every dismissal reports the current width and color to the listener. If the user changed
     * nothing, the listener receives the constructor's values.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onColorAndWidthSelected(initialWidth, initialColor);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Both adapters use this holder, so each item layout's root must be a RoundView or the cast
     * throws ClassCastException.
     */
    class LineWidthHolder extends RecyclerView.ViewHolder {
        private RoundView roundView;

        public LineWidthHolder(View itemView) {
            super(itemView);
            roundView = (RoundView) itemView;
        }
    }

    /**
     * Eraser mode inflates its own item layout. Every item is a square, 70 dp on tablets and 35 dp
     * otherwise.
     */
    class LineWidthAdapter extends RecyclerView.Adapter<LineWidthHolder> {
        @NonNull
        @Override
        public LineWidthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = null;
            if (type == 2) {
                item = LayoutInflater.from(getContext()).inflate(R.layout.item_color_linewidth, parent, false);
            } else {
                item = LayoutInflater.from(getContext()).inflate(R.layout.item_color_chooser, parent, false);
            }
            int width = 0;
            if (Utils.isPad(getContext()))
                width = dip2px(getContext(), 70);
            else width = dip2px(getContext(), 35);
            item.setLayoutParams(new RecyclerView.LayoutParams(width, width));
            return new LineWidthHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull LineWidthHolder holder, int position) {
            // The width value itself is passed as the radius of a black circle.
            int radiusWidth = widthArray[position];
            holder.roundView.setChecked(radiusWidth == initialWidth);
            holder.roundView.radius(radiusWidth);
            holder.roundView.roundColor(Color.BLACK);
            // position is captured at bind time. notifyDataSetChanged rebinds every item, which
            // refreshes the checked marks and these captured positions together.
            holder.roundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initialWidth = widthArray[position];
                    notifyDataSetChanged();
                    // Only eraser mode closes on a width tap. Otherwise the dialog stays open
                    // until a color is tapped or it is dismissed elsewhere.
                    if (type == 2) {
                        dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return widthArray == null ? 0 : widthArray.length;
        }
    }

    class LineColorAdapter extends RecyclerView.Adapter<LineWidthHolder> {
        @NonNull
        @Override
        public LineWidthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_color_chooser, parent, false);
            int width = 0;
            if (Utils.isPad(getContext()))
                width = dip2px(getContext(), 70);
            else width = dip2px(getContext(), 35);
            item.setLayoutParams(new RecyclerView.LayoutParams(width, width));
            return new LineWidthHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull LineWidthHolder holder, int position) {
            // The string is parsed again on every bind, and an entry parseColor cannot read makes
            // it throw IllegalArgumentException. Color circles use a fixed radius of 60 dp on
            // tablets and 30 dp otherwise, whatever the item size.
            int colorPos = Color.parseColor(colorArray[position]);
            holder.roundView.setChecked(colorPos == initialColor);
            int radius = 0;
            if (Utils.isPad(getContext()))
                radius = dip2px(getContext(), 60);
            else radius = dip2px(getContext(), 30);
            holder.roundView.radius(radius);
            holder.roundView.roundColor(colorPos);
            holder.roundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A color tap always ends the dialog, which reports this color together with
                    // whatever width is currently selected.
                    initialColor = Color.parseColor(colorArray[position]);
                    notifyDataSetChanged();
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return colorArray == null ? 0 : colorArray.length;
        }
    }

    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) != 0)
                outRect.top = space;
        }
    }
}
