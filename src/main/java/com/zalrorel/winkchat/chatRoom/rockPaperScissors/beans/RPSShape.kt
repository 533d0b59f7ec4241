/*
 * Three hand shapes with integer codes, a pairwise comparison, and case-sensitive name parsing
 * that falls back to O when no name matches.
 */
package com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans

enum class RPSShape(val shape: Int) {
    O(1), Y(0), W(2);

    companion object {
        /**
         * Returns 1 when shapeA wins, -1 when it loses, 0 on a tie; W beats Y, otherwise the lower
         * code wins, so Y beats O and O beats W, e.g. compare(O, W) is 1.
         */
        fun compare(shapeA: RPSShape, shapeB: RPSShape): Int {
            if (shapeA.shape == 0 && shapeB.shape == 2) {
                return -1
            } else if (shapeA.shape == 2 && shapeB.shape == 0) {
                return 1
            } else if (shapeA.shape == shapeB.shape) {
                return 0
            }
            return if (shapeA.shape <= shapeB.shape) 1 else -1
        }

        fun typeValueOf(shape: String): RPSShape {
            for (v in values()) {
                if (v.name.equals(shape)) {
                    return v
                }
            }
            return O
        }
    }
}
