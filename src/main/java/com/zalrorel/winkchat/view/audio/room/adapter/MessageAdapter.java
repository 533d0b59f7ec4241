/*
 * Shows a chat room's messages in a RecyclerView by mapping each ChatMessage type to a view type,
 * inflating a layout for it, and filling that layout in a bind method for that type. All holders
 * except the notice holder extend BaseViewHolder, so one shared header routine fills the nickname,
 * the avatar with its frame, and the vip, coin and charm badges. Levels carried in the message's
 * extMap take precedence over the user's stored levels. Several bind methods build their localized
 * text once and store it in the content object's strings list, so later binds of the same message
 * reuse it. Taps are forwarded to an optional ItemViewClick listener. The GIF bind needs
 * setRecyclerView called first, because its finish callback refreshes through that RecyclerView.
 */
package com.zalrorel.winkchat.view.audio.room.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestOptions;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.EffectBean;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager;
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage;
import com.zalrorel.winkchat.view.audio.room.model.FuDaiContent;
import com.zalrorel.winkchat.view.audio.room.model.GifContent;
import com.zalrorel.winkchat.view.audio.room.model.GiftContent;
import com.zalrorel.winkchat.view.audio.room.model.ImageContent;
import com.zalrorel.winkchat.view.audio.room.model.LuckNumContent;
import com.zalrorel.winkchat.view.audio.room.model.MemberInContent;
import com.zalrorel.winkchat.view.audio.room.model.NoticeContent;
import com.zalrorel.winkchat.view.audio.room.model.TextContent;
import com.zalrorel.winkchat.view.audio.room.plugin.chromons.ChromonsMessage;
import com.zalrorel.winkchat.view.audio.room.util.CustomTypefaceSpan;
import com.zalrorel.winkchat.view.audio.room.util.MyImageSpan;
import com.zalrorel.winkchat.view.audio.room.util.VerticalCenterSpan;
import com.zalrorel.winkchat.view.iwidget.BubbleView;
import com.zalrorel.winkchat.view.iwidget.HeaderView;
import com.zalrorel.winkchat.view.iwidget.UserInfoView;
import com.zalrorel.winkchat.view.toast.IToast;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int gifType = 1000;

    /**
     * Nickname colours in the header: vipColor when userInfo.vip is true, normalColor otherwise.
     */
    private int vipColor = Color.parseColor("#FFAD00");
    private int normalColor = Color.parseColor("#6cc5f2");

    private Context context;
    /**
     * Backing list for every position. setMsgList swaps in the caller's list itself, so the caller
     * owns it and must notify the adapter after changing it.
     */
    private List<ChatMessage> msgList;
    private ItemViewClick itemViewClick;
    /**
     * Only the GIF finish callback reads this field. It must be set before any GIF message
     * finishes playing, because the callback calls isComputingLayout on it.
     */
    private RecyclerView recyclerView;

    /**
     * Glide transformation for image messages: fit the bitmap with CenterInside, then round all
     * four corners by 4dp.
     */
    private MultiTransformation<Bitmap> multi;
    private int imgWidth;//文章图片的宽度
    /**
     * Upper bound in pixels for an image message's scaled height. It pairs with the fixed imgWidth
     * above it.
     */
    private int maxHeight;
    /**
     * Stays null when the asset cannot be loaded. setLuckNumMsg then leaves its text empty,
     * because it builds text only when this font exists.
     */
    private Typeface customFont;


    /**
     * Converts the dp sizes to pixels once, here, using this context's density. Every bind reuses
     * the results.
     */
    public MessageAdapter(Context context) {
        this.context = context;
        try {
            customFont = Typeface.createFromAsset(context.getAssets(), "custom_4_1.ttf");
        } catch (Exception e) {
            // A missing or unreadable font asset is reported and swallowed, so building the
            // adapter never fails for that reason.
            CrashReport.postCatchedException(e);
        }
        msgList = new ArrayList<>();
        multi = new MultiTransformation<>(new CenterInside(),
                new RoundedCornersTransformation(ScreenUtil.dip2px(context, 4), 0, RoundedCornersTransformation.CornerType.ALL));
        imgWidth = ScreenUtil.dip2px(context, 120);
        maxHeight = ScreenUtil.dip2px(context, 184);
    }

    /**
     * Asks the room's message manager for the sender when a RoomInfoManager instance exists.
     * Otherwise it falls back to the UserInfo embedded in the message.
     */
    private UserInfo queryUserInfoByMessage(ChatMessage chatMessage) {
        if (RoomInfoManager.getInstance() != null) {
            return RoomInfoManager.getInstance().getRoomMessageManager().queryUserInfoByMessage(chatMessage);
        }
        return chatMessage.getUserInfo();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    /**
     * Replaces the list reference without notifying the adapter. The caller must trigger a
     * refresh.
     */
    public void setMsgList(List<ChatMessage> msgList) {
        this.msgList = msgList;
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    /**
     * Maps the message type to the view types 0 to 8 that onCreateViewHolder inflates. For
     * example, GIF becomes 5 and LUCK_NUM becomes 8. Any type not listed keeps the value -1.
     */
    @Override
    public int getItemViewType(int position) {
        int index = -1;
        switch (msgList.get(position).getType()) {
            case MEMBER_IN:
                index = 0;
                break;
            case TEXT:
                index = 1;
                break;
            case IMAGE:
                index = 2;
                break;
            case NOTICE:
                index = 3;
                break;
            case GIFT:
                index = 4;
                break;
            case GIF:
                index = 5;
                break;
            case CHROMONS:
                index = 6;
                break;
            case FUDAI:
                index = 7;
                break;
            case LUCK_NUM:
                index =8;
                break;
        }
        return index;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new MemberInViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_msg_in, parent, false));
                break;
            case 1:
                holder = new TextMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_text_msg_item, parent, false));
                break;
            case 2:
                holder = new ImgMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_img_msg_item, parent, false));
                break;
            case 3:
                holder = new NoticeViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_gg, parent, false));
                break;
            case 4:
                holder = new GiftMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_gift_msg_item, parent, false));
                break;
            case 6:
                holder = new ChromonsMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_chromons_msg_item, parent, false));
                break;
            case 7:
                holder = new FudaiMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_fudai_msg_item, parent, false));
                break;
            case 8:
                holder = new LuckNumViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_luck_num_msg_item, parent, false));
                break;

        }
        // View type 5 (GIF) is created here, after the switch. The result is the same as adding
        // one more case.
        if (viewType == 5) {
            holder = new GifMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_room_gif_msg_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatMessage chatMessage = msgList.get(position);
        try {
            switch (chatMessage.getType()) {
                case MEMBER_IN:
                    setMemberInMsg(holder, chatMessage);
                    break;
                case TEXT:
                    setTextMsg(holder, chatMessage);
                    break;
                case IMAGE:
                    setImgMsg(holder, chatMessage);
                    break;
                case NOTICE:
                    setNotice(holder, chatMessage);
                    break;
                case GIFT:
                    setGiftMsg(holder, chatMessage);
                    break;
                case GIF:
                    setGifMsg(holder, chatMessage);
                    break;
                case CHROMONS:
                    setChromonsMsg(holder, chatMessage);
                    break;
                case FUDAI:
                    setFudaiMsg(holder, chatMessage);
                    break;
                case LUCK_NUM:
                    setLuckNumMsg(holder, chatMessage);
                    break;
            }
        } catch (Throwable throwable) {
            CrashReport.postCatchedException(throwable);
        }


    }

    /**
     * Convenience overload that resolves the sender through queryUserInfoByMessage before filling
     * the header.
     */
    private void setHeadInfo(BaseViewHolder baseViewHolder, ChatMessage chatMessage) {
        setHeadInfo(baseViewHolder, chatMessage, queryUserInfoByMessage(chatMessage));
    }

    /**
     * Returns early when the sender is unknown, so the header views keep what this recycled holder
     * last showed. Otherwise it fills the name and colour, the avatar and frame, one vip icon, and
     * the coin and charm icons with their level numbers.
     */
    private void setHeadInfo(BaseViewHolder baseViewHolder, ChatMessage chatMessage, UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        // Both the nickname and the avatar listener pass the nickname view, so the callback
        // receives the same view whichever one was tapped.
        baseViewHolder.nickName.setOnClickListener(v -> {
            if (itemViewClick != null) {
                itemViewClick.onItemViewClick(baseViewHolder.nickName, chatMessage);
            }
        });
        baseViewHolder.avatar.setOnClickListener(v -> {
            if (itemViewClick != null) {
                itemViewClick.onItemViewClick(baseViewHolder.nickName, chatMessage);
            }
        });
        baseViewHolder.nickName.setText(userInfo.name);
        baseViewHolder.nickName.setTextColor(userInfo.vip ? vipColor : normalColor);
        if (userInfo.photo != null) {
            EffectBean effectBean = userInfo.effect_map;
            // The avatar frame id comes from the user's effect map. It is 0 when the user has no
            // effect map.
            int frame = (effectBean == null ? 0 : effectBean.getAvatar());
            baseViewHolder.avatar.setHeadUrl(userInfo.photo.small_url, null).setFrameUrl(frame);
        }
        int vipLvl = userInfo.viplvl;
        // A "viplv" entry in extMap overrides the stored vip level. The entry is cast to Integer,
        // so a value of any other boxed type throws and is caught in onBindViewHolder.
        if (chatMessage.extMap != null) {
            Integer tempV = (Integer) chatMessage.extMap.get("viplv");
            if (tempV != null) {
                vipLvl = tempV;
            }
        }
        ImageView iv1 = baseViewHolder.iv1;
        ImageView iv2 = baseViewHolder.iv2;
        ImageView iv3 = baseViewHolder.iv3;

        // 0 means no vip icon. Only vip users with levels 1 to 5 get one. For example, a vip user
        // at level 6, or any non-vip user, ends with 0 and the icon is hidden.
        int resId = 0;
        if (userInfo.vip) {
            if (vipLvl == 1) {
                resId = R.mipmap.img_vip1;
            } else if (vipLvl == 2) {
                resId = R.mipmap.img_vip22;
            } else if (vipLvl == 3) {
                resId = R.mipmap.img_vip3;
            } else if (vipLvl == 4) {
                resId = R.mipmap.img_vip4;
            } else if (vipLvl == 5) {
                resId = R.mipmap.img_vip5;
            }
        }


        if (resId > 0) {
            iv1.setVisibility(View.VISIBLE);
            iv1.setImageResource(resId);
        } else {
            iv1.setVisibility(View.GONE);
        }
        // Levels from extMap are used only when they are present and positive. For example,
        // "coinlv" giving 0 while userInfo.coinlv is 12 shows 12. "charmlv" is unboxed through a
        // cast, so it must be an Integer.
        long coinLvl = 0;
        int charmLvl = 0;
        long tempCoinLv;
        int tempCharmLv;
        if (chatMessage.extMap != null) {
            if (chatMessage.extMap.get("coinlv") != null) {
                tempCoinLv = MessageAdapterExKt.getCoinLevel(chatMessage.extMap.get("coinlv"));
                coinLvl = tempCoinLv;
            }
            if (chatMessage.extMap.get("charmlv") != null) {
                tempCharmLv = (int) chatMessage.extMap.get("charmlv");
                charmLvl = tempCharmLv;
            }
        }
        if (coinLvl <= 0) {
            coinLvl = userInfo.coinlv;
        }
        if (charmLvl <= 0) {
            charmLvl = userInfo.charmlv;
        }
        // Icon definitions are looked up by level. A null bean or a bean without an icon hides
        // both the icon and its number.
        Config.result.LvlBean coinLvlBean = UserInfoView.Companion.getCoinLevelIcon(coinLvl);
        Config.result.LvlBean charmLvlBan = UserInfoView.Companion.getCharmLevelIcon(charmLvl);

        if (coinLvlBean != null && coinLvlBean.icon != null) {
            iv2.setVisibility(View.VISIBLE);
            baseViewHolder.tv1.setVisibility(View.VISIBLE);

            ViewExtendFunKt.loadUrlNew(iv2, coinLvlBean.icon.small_url);
            // A failure while setting the text or background is reported without hiding the icon,
            // which has already been made visible.
            try {
                baseViewHolder.tv1.setText(coinLvl+ "");
                ViewExtendFunKt.setBackgroundEx(baseViewHolder.tv1, "#"+coinLvlBean.bgc+"-1");
            } catch (Throwable throwable) {
                CrashReport.postCatchedException(throwable);
            }
        } else {
            iv2.setVisibility(View.GONE);
            baseViewHolder.tv1.setVisibility(View.GONE);
        }


        if (charmLvlBan != null && charmLvlBan.icon != null) {
            iv3.setVisibility(View.VISIBLE);
            baseViewHolder.tv2.setVisibility(View.VISIBLE);

            ViewExtendFunKt.loadUrlNew(iv3, charmLvlBan.icon.small_url);
            try {
                baseViewHolder.tv2.setText(charmLvl +"");
                ViewExtendFunKt.setBackgroundEx(baseViewHolder.tv2, "#"+charmLvlBan.bgc+"-1");
            } catch (Throwable throwable) {
                CrashReport.postCatchedException(throwable);
            }
        } else {
            iv3.setVisibility(View.GONE);
            baseViewHolder.tv2.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the join announcement. The first time it runs, it caches two strings: index 0 holds
     * the mount name or "", and index 1 holds the full sentence. The cached strings choose between
     * a mount-styled line and a plain line.
     */
    private void setMemberInMsg(RecyclerView.ViewHolder holder, ChatMessage chatMessage) {
        MemberInViewHolder viewHolder = (MemberInViewHolder) holder;
        setHeadInfo(viewHolder, chatMessage);
        MemberInContent content = (MemberInContent) chatMessage.getContent();
        viewHolder.content.setOnClickListener(v -> {
            if (itemViewClick == null) {
                return;
            }
            itemViewClick.onItemViewClick(v, chatMessage);
        });
        if (content.strings == null) {

            // The cache is filled only once per content object. Later rebinds skip the config
            // lookup and the string formatting.
            content.strings = new ArrayList<>();
            String text = "";
            UserInfo userInfo = chatMessage.getUserInfo();

            // A mount name is used only when the user's mount id maps, in the config item map, to
            // a goods entry of type 7.
            if (userInfo != null && userInfo.effect_map != null) {
                EffectBean effectBean = userInfo.effect_map;

                Config config = Config.getConfig();
                if (config != null && config.getResult() != null) {
                    Map<Integer, MallGoodsConfigBean> itemMap = config.getResult().getItemMap();
                    if (itemMap != null) {
                        MallGoodsConfigBean mount_bean = itemMap.get(effectBean.getMount());
                        if (mount_bean != null && mount_bean.getType() == 7) {
                            text = mount_bean.getName();
                        }
                    }
                }
            }
            if (text == null) {
                text = "";
            }
            content.strings.add(text);

            // When a mount name exists, the sentence is LiveEnterCarIM formatted with the nickname
            // and the mount name. Otherwise it is the generic Live_EnterTitle.
            if (!TextUtils.isEmpty(content.strings.get(0))) {
                content.strings.add(context.getString(R.string.LiveEnterCarIM, content.nickName, text));
            } else {
                content.strings.add(context.getString(R.string.Live_EnterTitle));
            }
        }


        SpannableStringBuilder builder = new SpannableStringBuilder();
        String text = content.strings.get(0);
        // Mount case: the first nickName.length() characters are coloured white, on the assumption
        // that the sentence starts with the nickname, and the first occurrence of the mount name
        // is coloured gold. For example, for "Amy drove Comet" the white span is 0–3 and the gold
        // span is 10–15.
        if (!TextUtils.isEmpty(text)) {
            String text2 = content.strings.get(1);

            builder.append(text2);

            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFFFF")), 0, content.nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFD642")), text2.indexOf(text)
                    , text2.indexOf(text) + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Reads gender from the message's own UserInfo, not from the queried one. Gender 1
            // picks the first background and every other value picks the second.
            if (chatMessage.getUserInfo().gender == 1) {
                //男
                viewHolder.content.setBackgroundResource(R.mipmap.img_bg_man);
            } else {
                viewHolder.content.setBackgroundResource(R.mipmap.img_bg_woman);
            }
        } else {
            // Plain case: the nickname in blue, then a space, then the generic text in white. For
            // example, "Amy" takes 0–3 and the text starts at index 4.
            builder.append(content.nickName);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#6cc5f2")), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" ");
            int index = builder.length();
            builder.append(content.strings.get(1));
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), index, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.content.setBackgroundResource(R.drawable.room_msg_item_content_bg);
        }

        viewHolder.content.setText(builder, TextView.BufferType.SPANNABLE);

    }

    /**
     * Shows the cached Lucky_Number label followed by the luck number. The trailing space keeps
     * the two apart. Nothing is appended unless customFont loaded, so without the font the
     * TextView is cleared.
     */
    private void setLuckNumMsg(RecyclerView.ViewHolder holder, ChatMessage chatMessage) {
        UserInfo userInfo = queryUserInfoByMessage(chatMessage);
        setHeadInfo((BaseViewHolder) holder, chatMessage, userInfo);
        LuckNumViewHolder viewHolder = (LuckNumViewHolder) holder;
        LuckNumContent content = (LuckNumContent) chatMessage.getContent();
        if (content.strings == null) {
            content.strings = new ArrayList<>(1);
            content.strings.add(context.getString(R.string.Lucky_Number));
        }

        String text = content.strings.get(0) + " ";

        SpannableStringBuilder builder = new SpannableStringBuilder();

        if (customFont != null) {
            TextPaint textPaint = viewHolder.msgContent.getPaint();

            // Measures with a copy of the view's paint, so building the layout does not change the
            // paint the TextView draws with.
            TextPaint textPaint2 = new TextPaint(textPaint);
            textPaint2.setTextSize(viewHolder.msgContent.getPaint().getTextSize());

            // Breaks the label into lines at a fixed width of 195dp. Each line then gets its own
            // VerticalCenterSpan, and the line count decides the top padding.
            StaticLayout staticLayout = new StaticLayout(text, textPaint2, ScreenUtil.dip2px(context, 195)
                    , Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
            // The line offsets from text can be reused as builder offsets only because builder
            // starts empty and the lines are appended in order. Any prefix added earlier would
            // shift every span.
            for (int i = 0; i < staticLayout.getLineCount(); ++i) {
                int st = staticLayout.getLineStart(i);
                int ed = staticLayout.getLineEnd(i);
                builder.append(text.substring(st, ed));
                builder.setSpan(new VerticalCenterSpan(textPaint.getTextSize()), st, ed, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // When the label wraps, 5dp of top padding is added. A single line gets none. Both
            // cases use 15dp on the left and 19dp on the right.
            if (staticLayout.getLineCount() > 1) {
                viewHolder.msgContent.setPadding(ScreenUtil.dip2px(context, 15),
                        ScreenUtil.dip2px(context, 5),
                        ScreenUtil.dip2px(context, 19),
                        0);
            } else {
                viewHolder.msgContent.setPadding(ScreenUtil.dip2px(context, 15),
                        0,
                        ScreenUtil.dip2px(context, 19),
                        0);
            }

            // Start of the number. From here the three spans apply the custom font, 1.67 times the
            // size and a gold colour to the number only.
            int length = builder.length();
            builder.append(content.getLuckNum());
            builder.setSpan(new CustomTypefaceSpan(customFont), length, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new RelativeSizeSpan(1.67f), length, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#F9C73A")), length, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        // Turns off the extra font padding so that the enlarged number does not add spacing above
        // and below the line.
        viewHolder.msgContent.setIncludeFontPadding(false);
        viewHolder.msgContent.setText(builder);
    }

    /**
     * The header uses the queried sender, while the bubble is initialised from the UserInfo
     * embedded in the message.
     */
    private void setTextMsg(RecyclerView.ViewHolder holder, ChatMessage chatMessage) {
        UserInfo userInfoDisb = queryUserInfoByMessage(chatMessage);
        setHeadInfo((BaseViewHolder) holder, chatMessage, userInfoDisb);
        TextMsgViewHolder viewHolder = (TextMsgViewHolder) holder;
        UserInfo userInfo = chatMessage.getUserInfo();

        viewHolder.bubble.init(userInfo);
        TextContent textContent = (TextContent) chatMessage.getContent();

        viewHolder.msgContent.setText(textContent.content);
        // A long press copies the raw message text to the clipboard and shows a confirmation
        // toast. Returning true consumes the press.
        viewHolder.msgContent.setOnLongClickListener(v -> {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.Tabbar_Messages), textContent.content));
            IToast.show(context, context.getString(R.string.Wd_copySucess));
            return true;
        });

    }

    /**
     * Until the message is marked as played, plays the SVGA from gifUrl. When it finishes, the
     * message is marked played and the list is refreshed, so this item rebinds to the static
     * imgUrl image instead of playing again.
     */
    private void setGifMsg(RecyclerView.ViewHolder holder, ChatMessage chatMessage) {

        GifMsgViewHolder viewHolder = (GifMsgViewHolder) holder;

        setHeadInfo(viewHolder, chatMessage);

        GifContent msg = (GifContent) chatMessage.getContent();
        if (msg.played) {
            ViewExtendFunKt.loadUrlNew(viewHolder.gifImg, msg.imgUrl, true, "", 1, false, 0, false, false);
        } else {
            viewHolder.gifImg.setCallback(new SVGACallback() {
                @Override
                public void onFinished() {
                    // Guards against a second finish event, so the flag is set and the list
                    // refreshed at most once for each message.
                    if (msg.played) {
                        return;
                    }
                    msg.played = true;
                    //为了防止RecyclerView 更新item时报错
                    if (recyclerView.isComputingLayout()) {
                        // Posting delays the refresh until the current layout pass is over,
                        // because RecyclerView rejects change notifications while it is computing
                        // layout.
                        recyclerView.post(() -> notifyDataSetChanged());

                    } else {
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onPause() {

                }

                @Override
                public void onRepeat() {

                }

                @Override
                public void onStep(int i, double v) {

                }
            });
            ViewExtendFunKt.showSvgaFromUrl(viewHolder.gifImg, msg.gifUrl, 2);
        }

    }


    /**
     * Builds "<prefix> <recipient>", with the recipient name clickable, blue and not underlined.
     * The count is shown as " x N", and the gift cover loads only when a gift image is present.
     */
    private void setGiftMsg(RecyclerView.ViewHolder holder, ChatMessage chatMessage) {
        GiftMsgViewHolder viewHolder = (GiftMsgViewHolder) holder;
        setHeadInfo(viewHolder, chatMessage);

        GiftContent msg = (GiftContent) chatMessage.getContent();
        if (msg.strings == null) {
            msg.strings = new ArrayList<>();
            msg.strings.add(context.getString(R.string.Live_GiftSendTo));
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(msg.strings.get(0));
        // The span starts at the space before the name, so the leading space is clickable as well.
        int index = builder.length();
        builder.append(" " + msg.toName);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

                if (itemViewClick != null) {
                    // Stores the recipient's id in the message before calling back, so the
                    // listener can tell that the recipient, not the sender, was tapped. Nothing is
                    // stored when the listener is null.
                    if(msg.to != null){
                        msg.selectedUserId = msg.to.id;
                    }
                    itemViewClick.onItemViewClick(widget, chatMessage);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#6cc5f2"));
                ds.setUnderlineText(false);
            }
        };

        builder.setSpan(span, index, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        viewHolder.msgContent.setText(builder, TextView.BufferType.SPANNABLE);
        // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        viewHolder.msgContent.setMovementMethod(LinkMovementMethod.getInstance());

        viewHolder.num.setText(" x " + msg.giftNum);

        if (msg.giftImg != null) {
            ViewExtendFunKt.loadUrlNew(viewHolder.giftImg, msg.giftImg.cover.small_url);
        }
    }

    /**
     * Caches three strings: an opening formatted with the lucky bag name, a connective and a
     * closing word. Rendered, this becomes "s0 s1 <toName> s2 ", with only toName clickable.
     * Unlike a gift message, a tap here does not set selectedUserId.
     */
    private void setFudaiMsg(RecyclerView.ViewHolder holder, ChatMessage chatMessage) {
        FudaiMsgViewHolder viewHolder = (FudaiMsgViewHolder) holder;
        setHeadInfo(viewHolder, chatMessage);

        FuDaiContent msg = (FuDaiContent) chatMessage.getContent();

        if (msg.strings == null) {
            msg.strings = new ArrayList<>(3);
            msg.strings.add(String.format(context.getString(R.string.Live_mall_gift_msg_content_start), msg.getLuckyBagName()));
            msg.strings.add(context.getString(R.string.Mall_SingleIs));
            msg.strings.add(context.getString(R.string.Mall_Got));
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(msg.strings.get(0));
        builder.append(" ");
        builder.append(msg.strings.get(1));
        builder.append(" ");
        // The span begins after both strings and their spaces. For example, with s0 = "A" and s1 =
        // "B", index is 4 ("A B ").
        int index = builder.length();
        builder.append(msg.getToName());
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

                if (itemViewClick != null) {
                    itemViewClick.onItemViewClick(widget, chatMessage);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);

                ds.setColor(Color.parseColor("#6cc5f2"));

                ds.setUnderlineText(false);
            }
        };
        builder.setSpan(span, index, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" ");
        builder.append(msg.strings.get(2));
        builder.append(" ");

        viewHolder.msgContent.setText(builder, TextView.BufferType.SPANNABLE);
        viewHolder.msgContent.setMovementMethod(LinkMovementMethod.getInstance());

        viewHolder.num.setText("x1");

        if (msg.getGiftImg() != null) {
            ViewExtendFunKt.loadUrlNew(viewHolder.img, msg.getGiftImg().cover.small_url);
        }
    }


    /**
     * Shows the title, or a default label when the title is null, in gold, followed by the notice
     * body with no colour span. Notice items have no header.
     */
    private void setNotice(RecyclerView.ViewHolder holder, ChatMessage chatMessage) {
        NoticeViewHolder viewHolder = (NoticeViewHolder) holder;
        NoticeContent content = (NoticeContent) chatMessage.getContent();

        if (content.strings == null) {
            content.strings = new ArrayList<>(1);
            content.strings.add(content.title == null ? context.getString(R.string.Live_SystemNotification) : content.title);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // This single space is the character that the icon span replaces. Without a non-empty
        // title it stays as a plain leading space.
        builder.append(" ");

        if (!TextUtils.isEmpty(content.title)) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_hlb);
            if (drawable != null) {
                // Sizes the icon to 12dp by 12dp, so MyImageSpan draws it at a fixed size
                // regardless of the drawable's own bounds.
                drawable.setBounds(0, 0, ScreenUtil.dip2px(context, 12), ScreenUtil.dip2px(context, 12));
                MyImageSpan img2 = new MyImageSpan(drawable);
                builder.setSpan(img2, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }


        int index = builder.length();
        builder.append(content.strings.get(0));
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFD241")), index, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(content.content);
        viewHolder.content.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Sizes the image view to a fixed width with a height that follows the image's aspect ratio,
     * capped at maxHeight, then loads it with rounded corners. A tap passes the content to
     * onImgClick.
     */
    private void setImgMsg(RecyclerView.ViewHolder holder, ChatMessage chatMessage) {
        ImgMsgViewHolder viewHolder = (ImgMsgViewHolder) holder;
        setHeadInfo(viewHolder, chatMessage);
        ImageContent content = (ImageContent) chatMessage.getContent();
        // Resizing happens only when both dimensions are positive, which also avoids dividing by
        // zero. Otherwise the layout params from this holder's previous binding stay in place.
        if (content.width > 0 && content.height > 0) {
            ViewGroup.LayoutParams params = viewHolder.img.getLayoutParams();
            params.width = imgWidth;
            // For example, with an imgWidth of 360px, an 800×600 image gets a height of 360 × 600
            // / 800 = 270. A 400×1600 image would get 1440, which the next check cuts to
            // maxHeight.
            params.height = (int) (imgWidth * 1f * content.height / content.width);
            if (params.height > maxHeight) {
                params.height = maxHeight;
            }
            viewHolder.img.setLayoutParams(params);
        }
        Glide.with(context).load(content.imgUrl).apply(RequestOptions.bitmapTransform(multi)).into(viewHolder.img);
        setHeadInfo((BaseViewHolder) holder, chatMessage);
        viewHolder.img.setOnClickListener(v -> {
            if (itemViewClick == null) {
                return;
            }
            itemViewClick.onImgClick(content);
        });
    }

    /**
     * Splits the comma-separated result and shows the first five entries as images. When fewer
     * than five entries exist, all five images are cleared. The alert text is cached from the
     * alert view's current text the first time this runs.
     */
    private void setChromonsMsg(RecyclerView.ViewHolder holder, ChatMessage chatMessage) {
        ChromonsMsgViewHolder viewHolder = (ChromonsMsgViewHolder) holder;
        setHeadInfo((BaseViewHolder) holder, chatMessage);
        ChromonsMessage content = (ChromonsMessage) chatMessage.getContent();
        String resultStr = content.getResult();
        String[] results = resultStr.split(",");
        if (content.strings == null) {
            content.strings = new ArrayList<>();
            content.strings.add(viewHolder.alert.getText().toString());
        }
        viewHolder.alert.setText(content.strings.get(0));
        if (results != null && results.length >= 5) {
            viewHolder.iv1.setImageResource(viewHolder.getImageRes(results[0]));
            viewHolder.iv2.setImageResource(viewHolder.getImageRes(results[1]));
            viewHolder.iv3.setImageResource(viewHolder.getImageRes(results[2]));
            viewHolder.iv4.setImageResource(viewHolder.getImageRes(results[3]));
            viewHolder.iv5.setImageResource(viewHolder.getImageRes(results[4]));
        } else {
            viewHolder.iv1.setImageResource(0);
            viewHolder.iv2.setImageResource(0);
            viewHolder.iv3.setImageResource(0);
            viewHolder.iv4.setImageResource(0);
            viewHolder.iv5.setImageResource(0);
        }
    }


    /**
     * The count follows whichever list was last set, so it stays correct only if the adapter is
     * notified after that list changes.
     */
    @Override
    public int getItemCount() {
        return msgList.size();
    }


    /**
     * Returns the live backing list, not a copy.
     */
    public List<ChatMessage> getMsgList() {
        return msgList;
    }

    /**
     * Returns null instead of throwing for a position outside the list.
     */
    public ChatMessage getItem(int pos) {
        try {
            return msgList.get(pos);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Header views shared by every message layout except notices. A layout missing one of these
     * ids leaves that field null, and setHeadInfo then throws inside the caught bind.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView nickName;
        public HeaderView avatar;
        public TextView tv1;
        public TextView tv2;
        public ImageView iv1;
        public ImageView iv2;
        public ImageView iv3;

        public BaseViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            nickName = itemView.findViewById(R.id.nickName);
            iv1 = itemView.findViewById(R.id.tiv1);
            iv2 = itemView.findViewById(R.id.tiv2);
            iv3 = itemView.findViewById(R.id.tiv3);

            // tv1 shows the coin level next to iv2, and tv2 shows the charm level next to iv3.
            tv1 = itemView.findViewById(R.id.ttv2);
            tv2 = itemView.findViewById(R.id.ttv3);

        }
    }


    public static class TextMsgViewHolder extends BaseViewHolder {
        public TextView msgContent;
        public BubbleView bubble;

        public TextMsgViewHolder(View itemView) {
            super(itemView);
            msgContent = itemView.findViewById(R.id.content);
            bubble = itemView.findViewById(R.id.bubble);
        }
    }

    public static class LuckNumViewHolder extends BaseViewHolder {
        public TextView msgContent;

        public LuckNumViewHolder(View itemView) {
            super(itemView);
            msgContent = itemView.findViewById(R.id.content);
        }
    }

    public static class ImgMsgViewHolder extends BaseViewHolder {
        public ImageView img;

        public ImgMsgViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
        }
    }

    /**
     * The notice layout's root is itself the TextView. The cast here runs in onCreateViewHolder,
     * outside the bind's try block.
     */
    public static class NoticeViewHolder extends RecyclerView.ViewHolder {
        public TextView content;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView;
        }
    }

    public static class MemberInViewHolder extends BaseViewHolder {
        public TextView content;

        public MemberInViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
        }
    }

    public static class GifMsgViewHolder extends BaseViewHolder {
        public SVGAImageView gifImg;

        public GifMsgViewHolder(View itemView) {
            super(itemView);
            gifImg = itemView.findViewById(R.id.gifImg);
        }
    }

    public static class GiftMsgViewHolder extends BaseViewHolder {
        public TextView msgContent;
        public ImageView giftImg;
        public TextView num;

        public GiftMsgViewHolder(View itemView) {
            super(itemView);
            msgContent = itemView.findViewById(R.id.content);
            giftImg = itemView.findViewById(R.id.giftImg);
            num = itemView.findViewById(R.id.giftNum);
        }
    }

    public static class FudaiMsgViewHolder extends BaseViewHolder {
        public TextView msgContent;
        public ImageView img;
        public TextView num;

        public FudaiMsgViewHolder(View itemView) {
            super(itemView);
            msgContent = itemView.findViewById(R.id.content);
            img = itemView.findViewById(R.id.img);
            num = itemView.findViewById(R.id.num);
        }
    }

    public static class ChromonsMsgViewHolder extends BaseViewHolder {
        public ImageView iv1;
        public ImageView iv2;
        public ImageView iv3;
        public ImageView iv4;
        public ImageView iv5;

        public TextView alert;

        public ChromonsMsgViewHolder(View itemView) {
            super(itemView);
            iv1 = itemView.findViewById(R.id.iv1);
            iv2 = itemView.findViewById(R.id.iv2);
            iv3 = itemView.findViewById(R.id.iv3);
            iv4 = itemView.findViewById(R.id.iv4);
            iv5 = itemView.findViewById(R.id.iv5);
            alert = itemView.findViewById(R.id.temp);
        }

        /**
         * Maps "1" to "6" to their images. Any other string returns 0, which setImageResource
         * treats as no image.
         */
        public int getImageRes(String name) {
            switch (name) {
                case "1":
                    return R.mipmap.sz_1;
                case "2":
                    return R.mipmap.sz_2;
                case "3":
                    return R.mipmap.sz_3;
                case "4":
                    return R.mipmap.sz_4;
                case "5":
                    return R.mipmap.sz_5;
                case "6":
                    return R.mipmap.sz_6;
            }
            return 0;
        }
    }

    /**
     * onItemViewClick receives taps on names, avatars, join lines and recipient spans. onImgClick
     * receives taps on image messages.
     */
    public interface ItemViewClick {
        void onItemViewClick(View view, ChatMessage message);

        void onImgClick(ImageContent content);
    }
}
