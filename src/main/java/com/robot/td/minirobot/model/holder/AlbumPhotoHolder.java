package com.robot.td.minirobot.model.holder;

import android.content.Context;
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
    private AlbumFragmentPhoto fragment;

    public AlbumPhotoHolder(Context mContext, List<AlbumBean> data, AlbumPhotoView view, AlbumAdapter adapter,
                            AlbumFragmentPhoto fragment) {
        this(mContext, data, view, adapter);
        this.fragment = fragment;
    }

    protected AlbumPhotoHolder(Context mContext, List<AlbumBean> data, AlbumPhotoView view, AlbumAdapter adapter) {
        super(mContext, data, view);
        this.view = view;
        this.adapter = adapter;
        view.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(AlbumPhotoHolder.this.data.get(getAdapterPosition()));
            }
        });
    }

    /**
     * Deletes the item's files and reloads the list.
     */
    protected void delete(AlbumBean bean) {
        new File(bean.getName()).delete();
        fragment.loadPhotos();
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
