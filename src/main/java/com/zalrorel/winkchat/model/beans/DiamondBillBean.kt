/*
 * Diamond bill summary with income, draw totals and its item list.
 */
package com.zalrorel.winkchat.model.beans

class DiamondBillBean(val income: Int, val draw: Int, val items: List<GoldCoinInfoBean>)
