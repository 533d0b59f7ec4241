package com.zalrorel.winkchat.model.beans

/**
 * Groups a list of VIP purchase records with next_record_id, which defaults to zero.
 */
class BuyVIPHistoryBeanWapper {
    var next_record_id=0
  var records :List<BuyVIPHistoryBean>? = null

}
