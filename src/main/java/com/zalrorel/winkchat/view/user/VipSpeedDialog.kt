package com.zalrorel.winkchat.view.user

import androidx.fragment.app.Fragment
import com.zalrorel.winkchat.model.beans.VIPSpeedBean

/**
 * The speed-up offer shown by owner: bean carries the coins it costs (read by
 * VipSpeedBuyClickListener).
 */
class VipSpeedDialog(val owner: Fragment, val bean: VIPSpeedBean)
