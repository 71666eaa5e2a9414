/*
 * Binds one album entry to an AlbumPhotoView and handles its delete mark. bindData sets the image
 * and the selected state, and has the shared adapter start or stop the wobble. A delete-mark click
 * removes the entry's file and asks the fragment to reload. Detaching the view while the fragment
 * is not resumed stops the wobble. Subclasses change what is shown and what is deleted by
 * overriding imagePath and delete.
 */
package com.robot.td.minirobot.model.holder;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.robot.td.minirobot.base.BaseHolder_RV;
import com.robot.td.minirobot.model.adapter.AlbumAdapter;
import com.robot.td.minirobot.model.bean.AlbumBean;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentPhoto;
import com.robot.td.minirobot.ui.view.AlbumPhotoView;

import java.io.File;
import java.util.List;

/**
 * A photo in the album; while selected it wobbles and its delete mark deletes the file.
 */
public class AlbumPhotoHolder extends BaseHolder_RV<AlbumBean> {

    protected final AlbumPhotoView view;
    private final AlbumAdapter adapter;
    protected final Fragment fragment;

    public AlbumPhotoHolder(Context mContext, List<AlbumBean> data, AlbumPhotoView view, AlbumAdapter adapter,
                            AlbumFragmentPhoto fragment) {
        // The cast picks the protected constructor; without it, this call would resolve to this
        // same constructor again.
        this(mContext, data, view, adapter, (Fragment) fragment);
    }

    protected AlbumPhotoHolder(Context mContext, List<AlbumBean> data, AlbumPhotoView view, AlbumAdapter adapter,
                               Fragment fragment) {
        super(mContext, data, view);
        this.view = view;
        this.adapter = adapter;
        this.fragment = fragment;
        view.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so the entry deleted is the one the holder
                // shows now, not the one it was first bound to.
                delete(AlbumPhotoHolder.this.data.get(getAdapterPosition()));
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The list goes away with its fragment: the wobble must not run on.
                if (!AlbumPhotoHolder.this.fragment.isResumed()) {
                    AlbumPhotoHolder.this.adapter.stopRotation();
                }
            }
        });
    }

    /**
     * Deletes the item's files and reloads the list.
     */
    protected void delete(AlbumBean bean) {
        // The entry's name field is used as the file path, as imagePath also shows.
        new File(bean.getName()).delete();
        ((AlbumFragmentPhoto) fragment).loadPhotos();
    }

    protected String imagePath(AlbumBean bean) {
        return bean.getName();
    }

    @Override
    public void bindData(AlbumBean item, int position) {
        view.setImagePath(imagePath(item));
        view.setSelectedState(item.getSelected());
        if (item.getSelected()) {
            adapter.startRotation(view);
        } else {
            adapter.stopRotation();
        }
    }
}
