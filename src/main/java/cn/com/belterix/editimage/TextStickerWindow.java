/*
 * Shows a full-screen, focusable popup where the user types a sticker caption and picks its color,
 * then hands the text and color to a registered listener. init inflates the layout, wires the
 * cancel and finish buttons, caps input at MAX_WORD characters and fills a horizontal color list
 * from the hosting EditImageActivity's palette. The PaintModeView preview holds the chosen color:
 * color taps, setEditText and the defaults write it, and finish reads it back. On finish, text
 * without line breaks is wrapped into lines of about MAX_WORD_IN_LINE characters before it is
 * submitted.
 */
package cn.com.belterix.editimage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.com.belterix.clover.R;
import cn.com.belterix.editimage.adapter.ColorListAdapter;
import cn.com.belterix.editimage.view.PaintModeView;
import cn.com.belterix.editimage.view.TextStickerView;
import cn.com.belterix.util.StringUtils;

class TextStickerWindow extends PopupWindow {

    /**
     * Hard cap on typed characters, enforced by the LengthFilter installed in init.
     */
    private static final int MAX_WORD = 100;
    /**
     * Target characters per line when finish wraps input that has no line breaks of its own.
     */
    private static final int MAX_WORD_IN_LINE = 16;

    /**
     * Host activity; it also supplies the brush size for the preview and the palette for the color
     * list.
     */
    private EditImageActivity context;
    private EditText editText;
    /**
     * Color used for fresh input and whenever setEditText is given null.
     */
    private int defaultColor = Color.RED;
    /**
     * Receives the result of finish; while it is null the finish button does nothing, not even
     * clear the field.
     */
    private OnTextEnterListener listener;

    private PaintModeView mPaintModeView;
    private RecyclerView mColorListView;

    TextStickerWindow(Context context) {
        super(context);
        init(context);
    }

    void setOnTextEnterListener(OnTextEnterListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        // Throws ClassCastException unless the popup is created with an EditImageActivity, whose
        // fields init and initColorListView read.
        this.context = (EditImageActivity) context;
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable());
        // Fills the whole window so the popup covers the editing screen.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        View root = LayoutInflater.from(context).inflate(R.layout.text_sticker_window, null);
        root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextStickerWindow.this.dismiss();
            }
        });
        root.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String text = editText.getText().toString();
                    // Text the user already split into lines is sent exactly as typed, with no
                    // wrapping.
                    if(text.contains("\n")){
                        listener.onTextSubmit(text, mPaintModeView.getStokenColor());
                    }else {
                        StringBuilder builder = new StringBuilder();
                        int lenKeep = MAX_WORD_IN_LINE;
                        // Each pass cuts a 16-character head; if the character after it passes
                        // StringUtils.isEnglish the line is stretched by more such characters so a
                        // run is not split, otherwise the line breaks exactly at 16.
                        while (text.length() > lenKeep) {
                            String textHead = text.substring(0, lenKeep);
                            text = text.substring(lenKeep);
                            String firstW = text.substring(0, 1);
                            if (!StringUtils.isEnglish(firstW)) {
                                builder.append(textHead);
                                builder.append("\n");
                            } else {
                                builder.append(textHead).append(firstW);
                                int i = 1;
                                boolean consumed = false;
                                // Caps the stretch: i runs from 1 to 7, so at most 8 characters
                                // (firstW plus seven) join the head. For a 20-character string
                                // where all pass, the head takes 16, text keeps 4, i reaches 3 ==
                                // length - 1, text becomes empty and the whole string stays on one
                                // line.
                                while (i < text.length() && i < 8) {
                                    firstW = text.substring(i, i + 1);
                                    if (!StringUtils.isEnglish(firstW)) {
                                        // A rejected character ends the line; it stays in text and
                                        // starts the next line.
                                        builder.append("\n");
                                        text = text.substring(i);
                                        consumed = true;
                                        break;
                                    } else {
                                        builder.append(firstW);
                                        // The last remaining character was appended, so nothing is
                                        // left for the outer loop.
                                        if (i == text.length() - 1) {
                                            text = "";
                                            consumed = true;
                                            break;
                                        }
                                        i++;
                                    }
                                }
                                // drop the characters already appended to this line
                                if (!consumed) {
                                    text = text.substring(i);
                                    // No line break is added when the stretch used up the rest of
                                    // the text.
                                    if (!text.isEmpty()) {
                                        builder.append("\n");
                                    }
                                }
                            }
                        }
                        // The remainder is 16 characters or fewer, possibly empty, and is appended
                        // unwrapped.
                        builder.append(text);
                        listener.onTextSubmit(builder.toString(), mPaintModeView.getStokenColor());
                    }
                    // Clears the field for the next entry; the popup itself stays open.
                    editText.setText("");
                }
            }
        });
        editText = (EditText) root.findViewById(R.id.edit);
        editText.setTextColor(defaultColor);
        // Replaces any filters set in the layout with this single length cap.
        InputFilter filters=new InputFilter.LengthFilter(MAX_WORD);
        editText.setFilters(new InputFilter[]{ filters});

        mPaintModeView = (PaintModeView) root.findViewById(R.id.paint_thumb);
        mPaintModeView.setPaintStrokeColor(defaultColor);
        mPaintModeView.setPaintStrokeWidth(this.context.defaultPainSize);
        mColorListView = (RecyclerView) root.findViewById(R.id.paint_color_list);
        initColorListView();
        setContentView(root);
    }

    /**
     * Loads an existing sticker for editing: an active area fills the field, text color and
     * preview with its content and color and puts the cursor at the end; an inactive area leaves
     * everything unchanged; null resets to an empty field in defaultColor.
     */
    public void setEditText(TextStickerView.Area text) {
        if (text != null) {
            if (text.isActive()) {
                editText.setText(text.getContent());
                editText.setTextColor(text.getColor());
                mPaintModeView.setPaintStrokeColor(text.getColor());
                editText.setSelection(editText.getText().length());
            }
        } else {
            editText.setText("");
            editText.setTextColor(defaultColor);
            mPaintModeView.setPaintStrokeColor(defaultColor);
        }
    }

    private void initColorListView() {
        mColorListView.setHasFixedSize(false);
        LinearLayoutManager stickerListLayoutManager = new LinearLayoutManager(context);
        // Lays the palette swatches out in one horizontal row.
        stickerListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mColorListView.setLayoutManager(stickerListLayoutManager);
        ColorListAdapter mColorAdapter = new ColorListAdapter(context, context.mPaintColors, new ColorListAdapter.IColorListAction() {
            @Override
            public void onColorSelected(int position, int color) {
                // A tap recolors both the preview, which finish reads, and the typed text, so the
                // two stay in step.
                mPaintModeView.setPaintStrokeColor(color);
                editText.setTextColor(color);
            }
        });
        mColorListView.setAdapter(mColorAdapter);

    }

    /**
     * Both size overrides only delegate to PopupWindow.
     */
    @Override
    public void setWidth(int width) {
        super.setWidth(width);
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
    }

    /**
     * Callback for finish, given the possibly wrapped text and the preview's stroke color at that
     * moment.
     */
    interface OnTextEnterListener {
        void onTextSubmit(String text, int color);
    }
}
