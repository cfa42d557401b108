/*
 * Declares an activity that inherits all behavior from NativePageActivity unchanged.
 */
package com.prilafen.chat

class SecondaryPageActivity : NativePageActivity()
