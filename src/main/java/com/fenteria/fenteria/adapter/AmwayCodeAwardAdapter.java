/*
 * Binds invite reward tiers to list rows: a title, five prize images and a draw button whose image
 * follows the row's status. When the row's status is 1, tapping the button passes the button's
 * ImageView and the bean to the hosting AmwayInvitationActivity.
 */
package com.fenteria.fenteria.adapter;

import android.content.Context;
import android.view.View;

import com.fenteria.fenteria.R;
import com.fenteria.fenteria.activity.AmwayInvitationActivity;
import com.fenteria.fenteria.entity.GetInviteActivitysBean;
import com.fenteria.fenteria.rvutils.BaseRecyclerAdapter;
import com.fenteria.fenteria.rvutils.RecyclerViewHolder;

import java.util.List;

public class AmwayCodeAwardAdapter extends BaseRecyclerAdapter<GetInviteActivitysBean.DataBean.ListBean> {
    public AmwayCodeAwardAdapter(Context mContext, List<GetInviteActivitysBean.DataBean.ListBean> mDataList) {
        super(mContext, mDataList);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_amway_code_award;
    }

    @Override
    public void convert(final RecyclerViewHolder holder, int position, final GetInviteActivitysBean.DataBean.ListBean bean) {
        // The v_one view shows only on the first row.
        holder.setVisible(R.id.v_one,position==0);
        holder.setText(R.id.item_tv_title, bean.getTitle());
        holder.setImageAmway(R.id.item_iv_prop1, bean.getImg1());
        holder.setImageAmway(R.id.item_iv_prop2, bean.getImg2());
        holder.setImageAmway(R.id.item_iv_prop3, bean.getImg3());
        holder.setImageAmway(R.id.item_iv_prop4, bean.getImg4());
        holder.setImageAmway(R.id.item_iv_prop5, bean.getImg5());
        // Status 0 shows the not-drawable image, 1 shows the drawable image, and any other value
        // shows the received image.
        if (bean.getStatus() == 0) {
            holder.setImageResource(R.id.item_iv_btn_draw, R.mipmap.iv_btn_not_draw);
        } else if (bean.getStatus() == 1) {
            holder.setImageResource(R.id.item_iv_btn_draw, R.mipmap.iv_btn_draw);
        } else {
            holder.setImageResource(R.id.item_iv_btn_draw, R.mipmap.iv_btn_received);
        }

        holder.setOnClickListener(R.id.item_iv_btn_draw, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status 1 acts, and only when the adapter was built with an
                // AmwayInvitationActivity context; any other case ignores the tap.
                if(bean.getStatus()==1){
                    if(mContext instanceof AmwayInvitationActivity){
                        ((AmwayInvitationActivity)mContext).setToRewardData(holder.getImageView(R.id.item_iv_btn_draw),bean);
                    }
                }
            }
        });
    }
}
