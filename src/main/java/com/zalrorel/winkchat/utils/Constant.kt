package com.zalrorel.winkchat.utils

const val COIN_DETAIL_TYPE_ALL=0

//钻石兑换金币
const val COIN_DETAIL_TYPE_DIAMOND_TO_COIN=19

//家族邀请状态
const val INVITE_FAMILY_WATTING=0
const val INVITE_FAMILY_ACCEPT=1
const val INVITE_FAMILY_DECLINE=2

const val GOODS_TYPE_ITEM=1
const val GOODS_TYPE_EFFECT=2
const val GOODS_TYPE_GIFT_BAG=3
const val GOODS_TYPE_GIFT=4

/**
 * user 未使用
 */
const val GOODS_DRESS_UP_CANCEL=0

/**
 * user 使用
 */
const val GOODS_DRESS_UP_USE=1

/**
 * user 不可使用
 */
const val GOODS_DRESS_UP_CANNOT_USE=2



/**
 * 戒指
 */
const val ITEM_TYPE_RING=1

/**
 * 头像效果id
 */
const val ITEM_TYPE_AVATAR_EFFECT=2

/**
 * 进场效果id
 */
const val ITEM_TYPE_ENTER_ROOM_EFFECT=3


/**
 * 私信聊提气泡
 */
const val ITEM_TYPE_P2P_CHAT_BUBBLE_EFFECT=4

/**
 * 房间背景
 */
const val ITEM_TYPE_ROOM_BACKGROUND_EFFECT=6

/**
 * 房间坐骑
 */
const val ITEM_TYPE_ROOM_MOUNT_EFFECT=7

/**
 * 房间聊天气泡
 */
const val ITEM_TYPE_ROOM_CHAT_BUBBLE_EFFECT=10


/**
 * 礼物
 */
const val ITEM_TYPE_GIFT=99

/**
 * 靓号
 */
const val ITEM_TYPE_UNIQUE_ID=100


/**
 * 商品未使用
 */
const val ITEM_USING_STATE_CANUSE = 0

/**
 * 商品使用中
 */
const val ITEM_USING_STATE_USING = 1

/**
 * 商品未使用不可
 */
const val ITEM_USING_STATE_CANNOTUSE = 2


//对方对我喜欢
const val NotifyType_Like=1
//对方对我申请
const val NotifyType_Apply=2
//对方对我评论
const val NotifyType_Comment=3
//对方回复我
const val NotifyType_Talked=4
//对方喜欢我
const val NotifyType_LikeMe=5
//对方关注我
const val NotifyType_Follow=6
//对方发布新贴
const val NotifyType_FoFeed=7
