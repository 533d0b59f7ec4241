package com.zalrorel.winkchat.chatgroup.fragment

import com.netease.nimlib.sdk.team.model.Team
import kotlin.reflect.KMutableProperty0

// Bound reference to the fragment's teamInfo property
internal val TeamChatFragment.teamInfoRef: KMutableProperty0<Team>
    get() = this::teamInfo
