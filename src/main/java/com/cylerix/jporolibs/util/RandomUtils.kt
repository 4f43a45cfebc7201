/*
 * Draws integers from one shared Random.
 */
package com.cylerix.jporolibs.util

import java.util.Random

class RandomUtils {
    companion object {
        private val random = Random()

        /**
         * Both bounds are included.
         */
        fun randInt(min: Int, max: Int): Int {
            // randInt(1, 6) is nextInt(6) + 1, which gives 1 to 6.
            return random.nextInt(max - min + 1) + min
        }
    }
}
