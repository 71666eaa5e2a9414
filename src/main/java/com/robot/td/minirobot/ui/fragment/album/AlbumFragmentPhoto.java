/*
 * Fragment that shows the .jpg and .png files in the photo directory as a grid and opens
 * ShowPhotoActivity when one is tapped. initListener creates the beans list and adapter and does
 * the first load. loadPhotos rebuilds beans in place and notifies the adapter, and it runs again
 * on every resume so new files appear. showAll sets each rebuilt bean's selected flag.
 */
package com.robot.td.minirobot.ui.fragment.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseAdapter_RV;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.model.adapter.AlbumAdapter;
import com.robot.td.minirobot.model.bean.AlbumBean;
import com.robot.td.minirobot.ui.activity.album.ShowPhotoActivity;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.RVItemDecoration;
import com.robot.td.minirobot.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * @Description 相册图片展示
 */
public class AlbumFragmentPhoto extends BaseFragment{

    /**
     * This is the same list instance handed to the adapter, so it is cleared and refilled rather
     * than replaced.
     */
    private ArrayList<AlbumBean> beans;

    private RecyclerView recycler;

    private AlbumAdapter adapter;

    private int spanCount;

    private boolean showAll = false;

    /**
     * The column count travels in the arguments Bundle. initData falls back to 2 columns when the
     * fragment has no arguments.
     */
    public static AlbumFragmentPhoto newInstance(int spanCount){
        AlbumFragmentPhoto fragment = new AlbumFragmentPhoto();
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

    /*
    * 初始化布局
    * */
    @Override
    protected void initView() {
        super.initView();
        rootView = Utils.inflate(R.layout.fragment_recyclerview);
        recycler = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    }

    /*
    * 功能初始化
    * */
    @Override
    protected void initListener() {
        super.initListener();
        beans = new ArrayList<>();
        adapter = new AlbumAdapter(activity, beans, this);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        recycler.addItemDecoration(new RVItemDecoration());
        loadPhotos();
    }

    @Override
    protected void loadData() {
        super.loadData();
        adapter.setOnItemClickListener(new BaseAdapter_RV.OnItemClickListener() {
            // Sends every photo path plus the tapped index. The index matches because photoPaths
            // is built from beans in the same order; tapping the third of five photos sends
            // position 2 with all five paths.
            @Override
            public void onItemClick(View view, int position) {
                ArrayList<String> photoPaths = new ArrayList<>();
                for (int i = 0; i < beans.size(); i++) {
                    photoPaths.add(beans.get(i).getName());
                }
                Intent intent = new Intent(activity, ShowPhotoActivity.class);
                intent.putStringArrayListExtra("show_photo_data", photoPaths);
                intent.putExtra("show_photo_select", position);
                activity.startActivity(intent);
            }
        });
    }

    /*
    * 必须再次加载最新数据
    * */
    @Override
    public void onResume() {
        super.onResume();
        loadPhotos();
    }

    /*
    * 加载图片
    * */
    public void loadPhotos(){
        beans.clear();
        // listFiles returns null when the directory is missing or cannot be read, which leaves the
        // grid empty.
        File[] files = Global.getPhotoDir().listFiles();
        if(null != files){
            for(int i=0;i<files.length;i++){
                String name = files[i].getAbsolutePath();
                // The suffix test is case-sensitive, so a file named x.JPG is skipped.
                if(null != name && (name.endsWith(".jpg") || name.endsWith(".png"))){
                    AlbumBean bean = new AlbumBean(name, 0);
                    bean.setSelected(showAll);
                    beans.add(bean);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /*
    * 切换选择/取消选择所有图片
    * */
    public void toggleShowAll(){
        showAll=!showAll;
        // Until initListener has created beans and the adapter, only the flag changes; the next
        // load applies it.
        if(null != beans && null != adapter){
            loadPhotos();
        }
    }
}
