/*
 * Holds a reward's amount and type, as passed to onEarnedReward.
 */
package com.zalnelia.bluestack.rewarded

data class Reward(
    val amount: Double,
    val type: String
)
