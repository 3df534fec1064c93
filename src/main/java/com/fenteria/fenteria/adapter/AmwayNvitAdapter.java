/*
 * Fills each invited-player row with a level label, role name, zone name and an avatar picked at
 * random from two images.
 */
package com.fenteria.fenteria.adapter;

import android.content.Context;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.entity.GetInviteNvitListBean;
import com.fenteria.fenteria.rvutils.BaseRecyclerAdapter;
import com.fenteria.fenteria.rvutils.RecyclerViewHolder;
import com.fenteria.fenteria.utils.MStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AmwayNvitAdapter extends BaseRecyclerAdapter<GetInviteNvitListBean.DataBean> {

    public AmwayNvitAdapter(Context mContext, List<GetInviteNvitListBean.DataBean> mDataList) {
        super(mContext, mDataList);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_amway_nvit_list;
    }

    @Override
    public void convert(RecyclerViewHolder holder, int position, GetInviteNvitListBean.DataBean bean) {
        holder.setText(R.id.item_tv_level, MyApp.getStr(R.string.str_lv) + bean.getRoleLeve());
        holder.setText(R.id.item_tv_name, bean.getRoleName());
        // A null or empty zone name is shown as an empty string.
        holder.setText(R.id.item_tv_amt, MStringUtils.isNullOrEmpty(bean.getZoneName())?"":bean.getZoneName());
        // A new random avatar is picked on every bind, so a row can change its picture when it is
        // scrolled back into view.
        holder.setImageResource(R.id.item_iv_head, getHeadId());
    }

    // 随机选取一个头像
    private int getHeadId() {
        List<Integer> list = new ArrayList<>();
        list.add(R.mipmap.iv_head1);
        list.add(R.mipmap.iv_head2);
        if (list.size() > 0) {
            // nextInt(2) returns 0 or 1, choosing between the two head images with equal chance.
            int code = new Random().nextInt(list.size());
            return list.get(code);
        }
        return R.mipmap.iv_head1;
    }
}
