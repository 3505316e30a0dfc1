package cn.com.belterix.editimage.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * The colors of the image editor in a row: a round swatch each; a tap picks the color (the
 * picked one is drawn with a ring).
 */
public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorViewHolder> {

    public interface IColorListAction {
        void onColorSelected(int position, int color);
    }

    private final Context context;
    private final int[] colors;
    private final IColorListAction action;
    private int selected = -1;

    public ColorListAdapter(Context context, int[] colors, IColorListAction action) {
        this.context = context;
        this.colors = colors;
        this.action = action;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = new View(context);
        int size = dp(32);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.setMargins(dp(6), dp(6), dp(6), dp(6));
        v.setLayoutParams(lp);
        return new ColorViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, int position) {
        final int color = colors[position];
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(color);
        if (position == selected) {
            swatch.setStroke(dp(3), 0xFFFFFFFF);
        }
        holder.itemView.setBackgroundDrawable(swatch);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                selected = pos;
                notifyDataSetChanged();
                if (action != null) {
                    action.onColorSelected(pos, colors[pos]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.length;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        ColorViewHolder(View itemView) {
            super(itemView);
        }
    }
}
