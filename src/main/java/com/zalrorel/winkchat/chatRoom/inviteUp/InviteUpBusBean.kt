package com.zalrorel.winkchat.chatRoom.inviteUp

/**
 * An invitation to take seat no of room roomid, as the socket sends it (code -318). hash answers the
 * invitation; timeout is the countdown in seconds. receiveTime is stamped when it arrives.
 */
class InviteUpBusBean {
    var roomid: Int = 0
    var hash: String = ""
    var timeout: Int = 0
    var no: Int = 0
    var receiveTime: Long = 0L
}
