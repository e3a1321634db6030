/*
 * Renders share messages in a chat conversation and opens the shared item when it is tapped. The
 * kit calls newView to inflate the row layout and store its child views in a ViewHolder as the
 * view's tag. It then calls bindView, which must run on a view from newView because it reads that
 * tag. bindView fills in the image, title and a type label from the message, and picks a left or
 * right bubble by message direction. It also installs a click listener that routes the share type
 * code to a detail activity, passing the share id.
 */
package com.renrano.communityuser.im.message.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrano.communityuser.R;
import com.renrano.communityuser.im.message.ShareMessage;
import com.renrano.communityuser.ui.CommunityActivityViewActivity;
import com.renrano.communityuser.ui.CommunityActivityVoteViewActivity;
import com.renrano.communityuser.ui.CommunityGroupBuyPinOrderActivity;
import com.renrano.communityuser.ui.CommunityGroupBuyViewActivity;
import com.renrano.communityuser.ui.CommunityPartybuildViewActivity;
import com.renrano.communityuser.ui.CommunityPartybuildVoteViewActivity;
import com.renrano.communityuser.ui.CommunityResourcetradeListViewActivity;
import com.renrano.communityuser.ui.CommunitySpeakViewActivity;
import com.renrano.communityuser.view.RotatingImageView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Registers this provider for ShareMessage content, with read state shown and no send progress
 * indicator.
 */
@ProviderTag(messageContent = ShareMessage.class, showReadState = true,showProgress = false)
public class ShareMessageItemProvider  extends IContainerItemProvider.MessageProvider<ShareMessage> {
    private static final String TAG = "ContactMessageItemProvider";
    /**
     * Shared by every instance; images are cached in memory and on disk, so rebinding a recycled
     * row can reuse a loaded bitmap instead of fetching the URL again.
     */
    private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .build();//构建完成
    private Context context;

    public ShareMessageItemProvider(Context context){
        this.context=context;
    }
    @Override
    public void bindView(View v, int position, final ShareMessage content, UIMessage message) {
        // Reads the holder that newView stored as the tag, so no view lookups run on each bind.
        ViewHolder holder = (ViewHolder)v.getTag();
        if(!TextUtils.isEmpty(content.getShareImgUrl())){
            ImageLoader.getInstance().displayImage(content.getShareImgUrl(), holder.mImage,
                    mOptions);
        }
        if(!TextUtils.isEmpty(content.getShareTitle()))
            holder.mName.setText(content.getShareTitle());
        // This default label is kept when the type is null or not one of the codes 0 to 7. Calling
        // equals on the literal keeps a null type from throwing. Codes 0 and 4 share a label but
        // open different screens below.
        String shareTypetext="分享";

        if("0".equals(content.getShareType())){
            shareTypetext="团购商品";
        }else if("1".equals(content.getShareType())){
            shareTypetext="跳蚤市场";
        }else  if("2".equals(content.getShareType())){
            shareTypetext="社区活动投票";
        }else if("3".equals(content.getShareType())){
            shareTypetext="党群投票";
        }else if("4".equals(content.getShareType())){
            shareTypetext="团购商品";
        }else if("5".equals(content.getShareType())){
            shareTypetext="社区活动";
        }else if("6".equals(content.getShareType())){
            shareTypetext="党群宣传";
        }else if("7".equals(content.getShareType())){
            shareTypetext="有声必达";
        }
        holder.tvType.setText(shareTypetext);
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            //对方上传地址，左侧消息
            holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
        } else {
            //自己上传地址，右侧消息
            holder.mLayout.setBackgroundResource(R.drawable.rc_ic_bubble_right_file);
        }
        // The listener is replaced on every bind and captures the final content parameter, so a
        // recycled row opens the content it currently shows rather than an earlier message's.
        holder.ll_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's context (the conversation screen) starts the activity: the
                // provider is registered with the Application, which cannot start one by itself.
                Context context = v.getContext();
                if("0".equals(content.getShareType())){//团购商品
                    Intent intent=new Intent(context,CommunityGroupBuyViewActivity.class);
                    intent.putExtra("id",content.getShareId());
                    context.startActivity(intent);
                }else if("1".equals(content.getShareType())){//跳蚤市场
                    Intent intent=new Intent(context,CommunityResourcetradeListViewActivity.class);
                    intent.putExtra("id",content.getShareId());
                    context.startActivity(intent);
                }else  if("2".equals(content.getShareType())){//社区活动投票
                    Intent intent=new Intent(context,CommunityActivityVoteViewActivity.class);
                    intent.putExtra("id",content.getShareId());
                    context.startActivity(intent);
                }else if("3".equals(content.getShareType())){//党群投票
                    Intent intent=new Intent(context,CommunityPartybuildVoteViewActivity.class);
                    intent.putExtra("id",content.getShareId());
                    context.startActivity(intent);
                }else if("4".equals(content.getShareType())){//团购商品
                    Intent intent=new Intent(context,CommunityGroupBuyPinOrderActivity.class);
                    intent.putExtra("groupId",content.getShareId());
                    context.startActivity(intent);
                }else if("5".equals(content.getShareType())){// 社区活动
                    Intent intent=new Intent(context,CommunityActivityViewActivity.class);
                    intent.putExtra("id",content.getShareId());
                    context.startActivity(intent);
                }else if("6".equals(content.getShareType())){//党群宣传
                    Intent intent=new Intent(context,CommunityPartybuildViewActivity.class);
                    intent.putExtra("id",content.getShareId());
                    context.startActivity(intent);
                }else if("7".equals(content.getShareType())){//有声必达
                    Intent intent=new Intent(context,CommunitySpeakViewActivity.class);
                    intent.putExtra("id",content.getShareId());
                    context.startActivity(intent);
                }

            }
        });
    }

    @Override
    public Spannable getContentSummary(ShareMessage data) {
        // The one-argument summary returns null; the Context overload below supplies the fixed
        // bracketed label.
        return null;
    }

    @Override
    public Spannable getContentSummary(Context context,ShareMessage data) {
        return new SpannableString("[ 分享 ]");
    }

    /**
     * Left empty because taps are handled by the listener that bindView sets on ll_layout.
     */
    @Override
    public void onItemClick(View view, int position,ShareMessage content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {

        // Inflated with no parent, so the layout params declared on the XML root are not applied
        // here.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_message_share,null);
        ViewHolder holder = new ViewHolder();
        holder.mImage = (RotatingImageView) view.findViewById(R.id.rc_img);
        holder.mName = (TextView)view.findViewById(R.id.rc_name);
        holder.tvType=(TextView)view.findViewById(R.id.tv_type);
        holder.mLayout = (LinearLayout) view.findViewById(R.id.rc_layout);
        holder.ll_layout=(LinearLayout)view.findViewById(R.id.ll_layout);

        view.setTag(holder);
        return view;
    }

    /**
     * Holds the row's child views: mLayout takes the direction bubble background, ll_layout takes
     * the click listener, and tvType shows the type label.
     */
    private static class ViewHolder {
        RotatingImageView mImage;
        TextView mName,tvType;
        LinearLayout mLayout,ll_layout;

    }
}
