/*
 * Holds one multiple-choice question whose four options are shuffled once at construction, plus
 * the user's answer and a result code that starts as no answer.
 */
package com.cylerix.jgrammar.entry

import com.cylerix.jporolibs.util.RandomUtils

class QuestionEntry (
    val id: Int,
    val level: Int,
    val index: Int,
    val question: String,
    val answer: String,
    var a: String,
    var b: String,
    var c: String,
    var d: String,
    val explain: String,
    val grammar: String,
    var favorite: Boolean,
    var tags: List<GrammarEntry>
) {
    companion object {
        const val RESULT_CORRECT = 1
        const val RESULT_INCORRECT = 2
        const val RESULT_NO_ANSWER = 3
    }

    var result = RESULT_NO_ANSWER
    var userAnswer = ""

    init {
        // Copies are taken first because a, b, c and d are overwritten below, and each new value
        // must read the original options.
        val a0 = a
        val b0 = b
        val c0 = c
        val d0 = d

        // Rotate the four options by a random offset
        val rand = RandomUtils.randInt(0, 3)
        // Position k takes the original at (rand+k)%4, so rand 1 gives a=b0, b=c0, c=d0, d=a0,
        // keeping their cyclic order.
        a = when (rand%4) {
            0 -> a0
            1 -> b0
            2 -> c0
            3 -> d0
            else -> a0
        }
        b = when ((rand+1)%4) {
            0 -> a0
            1 -> b0
            2 -> c0
            3 -> d0
            else -> b0
        }
        c = when ((rand+2)%4) {
            0 -> a0
            1 -> b0
            2 -> c0
            3 -> d0
            else -> c0
        }
        d = when ((rand+3)%4) {
            0 -> a0
            1 -> b0
            2 -> c0
            3 -> d0
            else -> d0
        }
    }
}
