/*
 * Binds like-bonus reward rows with a title, rule text and a completion status icon.
 */
package com.fenteria.fenteria.adapter;

import android.content.Context;

import com.fenteria.fenteria.R;
import com.fenteria.fenteria.entity.AllActivitysBean;
import com.fenteria.fenteria.rvutils.BaseRecyclerAdapter;
import com.fenteria.fenteria.rvutils.RecyclerViewHolder;

import java.util.List;

/**
 * 点赞加赠
 */
public class LikeGiftPackageAdapter extends BaseRecyclerAdapter<AllActivitysBean.DataBean.ChListBean> {
    public LikeGiftPackageAdapter(Context mContext, List<AllActivitysBean.DataBean.ChListBean> mDataList) {
        super(mContext, mDataList);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_like_gift_package;
    }

    @Override
    public void convert(RecyclerViewHolder holder, int position, AllActivitysBean.DataBean.ChListBean chListBean) {
        // isOver 0 shows the undone icon; any other value shows the completed icon.
        holder.setBackground(R.id.iv_status,chListBean.getIsOver()==0?R.mipmap.iv_undone:R.mipmap.iv_completed);
        holder.setText(R.id.tv_like_title,chListBean.getTitle());
        holder.setText(R.id.tv_like_content,chListBean.getRule());
    }
}
