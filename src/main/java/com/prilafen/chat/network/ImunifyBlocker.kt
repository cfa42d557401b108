package com.prilafen.chat.network

import java.util.concurrent.CountDownLatch

/**
 * Holds a shared latch together with the lock that guards it.
 */
object ImunifyBlocker {
    /**
     * Shared monitor that guards the latch below.
     */
    val lock = Any()

    /**
     * Volatile makes a new latch assignment visible to other threads without locking.
     */
    @Volatile
    var latch: CountDownLatch? = null
}
