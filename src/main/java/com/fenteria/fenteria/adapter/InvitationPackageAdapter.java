/*
 * Binds invitation package rows with their title and rule, and colours each button by comparing
 * the row's required count with the praiseNum fixed at construction. Tapping a button calls
 * onClickRequestButton on a hosting FacebookIntegratedActivity.
 */
package com.fenteria.fenteria.adapter;

import android.content.Context;
import android.view.View;

import com.fenteria.fenteria.R;
import com.fenteria.fenteria.activity.FacebookIntegratedActivity;
import com.fenteria.fenteria.entity.AllActivitysBean;
import com.fenteria.fenteria.rvutils.BaseRecyclerAdapter;
import com.fenteria.fenteria.rvutils.RecyclerViewHolder;

import java.util.List;

public class InvitationPackageAdapter extends BaseRecyclerAdapter<AllActivitysBean.DataBean.ChListBean> {
    /**
     * Set once in the constructor; rows keep comparing against it until a new adapter is built.
     */
    private int  praiseNum;

    public InvitationPackageAdapter(Context mContext, List<AllActivitysBean.DataBean.ChListBean> mDataList,int  praiseNum) {
        super(mContext, mDataList);
        this.praiseNum=praiseNum;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_invitation_package;
    }

    @Override
    public void convert(RecyclerViewHolder holder, int position, final AllActivitysBean.DataBean.ChListBean chListBean) {
        // The button is blue while the requirement is still above praiseNum and gray once it is
        // reached. For example, needPnum 5 with praiseNum 3 is blue, and with praiseNum 5 it is
        // gray.
        holder.setBackground(R.id.btn_invitation,chListBean.getNeedPnum()>praiseNum?R.drawable.shape_solid_4_blue:R.drawable.shape_solid_4_gray);
        holder.setText(R.id.tv_invitation_title,chListBean.getTitle());
        holder.setText(R.id.tv_invitation_content,chListBean.getRule());
        holder.setOnClickListener(R.id.btn_invitation, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click acts whatever the row's colour, but only when the context is a
                // FacebookIntegratedActivity.
                if(mContext instanceof FacebookIntegratedActivity){
                    ((FacebookIntegratedActivity)mContext).onClickRequestButton();
                }

            }
        });
    }
}
