package com.prilafen.chat

/**
 * Alias of PremiumInfoActivity.
 */
class PremiumActivity : PremiumInfoActivity()
