/*
 * Reuses the photo holder for video entries: the view shows the thumbnail file, and deleting
 * removes both the video and its thumbnail before reloading the video list.
 */
package com.robot.td.minirobot.model.holder;

import android.content.Context;

import com.robot.td.minirobot.model.adapter.AlbumAdapter;
import com.robot.td.minirobot.model.bean.AlbumBean;
import com.robot.td.minirobot.ui.fragment.album.AlbumFragmentVideo;
import com.robot.td.minirobot.ui.view.AlbumVideoView;

import java.io.File;
import java.util.List;

/**
 * A video in the album, shown by its thumbnail; deleting it deletes the thumbnail too.
 */
public class AlbumVideoHolder extends AlbumPhotoHolder {

    public AlbumVideoHolder(Context mContext, List<AlbumBean> data, AlbumVideoView view, AlbumAdapter adapter,
                            AlbumFragmentVideo fragment) {
        super(mContext, data, view, adapter, fragment);
    }

    @Override
    protected void delete(AlbumBean bean) {
        // The video file goes first, then the thumbnail; the cast in the reload holds because the
        // only constructor takes an AlbumFragmentVideo.
        new File(bean.getName()).delete();
        new File(bean.getThumbnail()).delete();
        ((AlbumFragmentVideo) fragment).loadVideos();
    }

    @Override
    protected String imagePath(AlbumBean bean) {
        return bean.getThumbnail();
    }
}
