package com.zalrorel.winkchat.view.cash

/**
 * Intent extra key carrying the chosen CardBean back to CashMonCreateCardHandler.
 */
const val KEY_BANK_DATA = "bank_data_bean"
