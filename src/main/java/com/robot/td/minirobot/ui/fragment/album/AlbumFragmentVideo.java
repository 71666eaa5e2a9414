/*
 * Fragment that shows the .avi files in the video directory as a grid and hands a tapped file to
 * an external player. initListener creates the beans list and adapter and does the first load.
 * loadVideos rebuilds beans in place and notifies the adapter, and it runs again on every resume.
 * showAll sets each rebuilt bean's selected flag.
 */
package com.robot.td.minirobot.ui.fragment.album;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseAdapter_RV;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.adapter.AlbumAdapter;
import com.robot.td.minirobot.model.bean.AlbumBean;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.RVItemDecoration;
import com.robot.td.minirobot.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * @Description 相册视频展示
 */
public class AlbumFragmentVideo extends BaseFragment{

    /**
     * This is the same list instance given to the adapter, so loadVideos clears and refills it
     * instead of replacing it.
     */
    private ArrayList<AlbumBean> beans;

    private RecyclerView recycler;

    private AlbumAdapter adapter;

    private int spanCount;

    private boolean showAll = false;

    /**
     * The column count travels in the arguments Bundle. initData uses 2 columns when there are no
     * arguments.
     */
    public static AlbumFragmentVideo newInstance(int spanCount){
        AlbumFragmentVideo fragment = new AlbumFragmentVideo();
        Bundle bundle = new Bundle();
        bundle.putInt("spanCount", spanCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        if(null != getArguments()) {
            spanCount = getArguments().getInt("spanCount");
        }else {
            spanCount = 2;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        rootView = Utils.inflate(R.layout.fragment_recyclerview);
        recycler = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initListener() {
        super.initListener();
        beans = new ArrayList<>();
        adapter = new AlbumAdapter(activity, beans, this);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new GridLayoutManager(activity, spanCount));
        recycler.addItemDecoration(new RVItemDecoration());
        loadVideos();
    }

    @Override
    protected void loadData() {
        super.loadData();
        adapter.setOnItemClickListener(new BaseAdapter_RV.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Uri uri = Uri.parse("file://" + beans.get(position).getName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
                try{
                    activity.startActivity(intent);
                }catch (Exception e) {
                    LogUtils.error("出错了，可能没有默认的播放器！");
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadVideos();
    }

    public void loadVideos(){
        beans.clear();
        File[] files = Global.getVideoDir().listFiles();
        if(null != files){
            for(int i=0;i<files.length;i++){
                String name = files[i].getAbsolutePath();
                // Only the ".avi" suffix is accepted, and the test is case-sensitive, so x.AVI or
                // .mp4 files never appear.
                if(name != null && name.endsWith(".avi")){
                    AlbumBean bean = new AlbumBean(name, 1);
                    bean.setSelected(showAll);
                    beans.add(bean);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips the selected state applied on the next rebuild. It reloads at once only after beans
     * and the adapter exist.
     */
    public void toggleShowAll(){
        showAll=!showAll;
        if(null != beans && null != adapter){
            loadVideos();
        }
    }
}
