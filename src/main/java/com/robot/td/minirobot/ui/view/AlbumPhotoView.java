/*
 * Shows one album picture as a centre-cropped image that fills the frame, with a delete label
 * pinned to the top end that appears only while the item is selected. onMeasure forces the height
 * to three quarters of the width, so every item in a grid has the same 4:3 shape.
 */
package com.robot.td.minirobot.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;

import java.io.File;

/**
 * An album item: the picture, cropped to 4:3, with a delete mark shown while the item is selected.
 */
public class AlbumPhotoView extends FrameLayout {

    private final SimpleDraweeView image;
    private final TextView deleteMark;

    public AlbumPhotoView(Context context) {
        super(context);
        image = new SimpleDraweeView(context);
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        image.setBackgroundResource(R.color.album_item_bg);
        // Added before the mark, so the mark is drawn over the picture.
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        deleteMark = new TextView(context);
        deleteMark.setText(R.string.album_delete);
        deleteMark.setTextColor(Color.WHITE);
        deleteMark.setBackgroundResource(R.color.album_delete);
        deleteMark.setVisibility(GONE);
        addView(deleteMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public void setImagePath(String path) {
        image.setImageURI(Uri.fromFile(new File(path)));
    }

    public void setSelectedState(boolean selected) {
        deleteMark.setVisibility(selected ? VISIBLE : GONE);
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        // The mark is GONE unless the item is selected, and a GONE view gets no touches, so delete
        // only fires on a selected item.
        deleteMark.setOnClickListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a width of 400 px gives an exact height of 300 px, whatever height the parent
        // offered.
        int height = MeasureSpec.getSize(widthMeasureSpec) * 3 / 4;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
