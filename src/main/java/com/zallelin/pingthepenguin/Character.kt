package com.zallelin.pingthepenguin

/**
 * Values are sent as the CHARACTER extra and matched exactly in GameActivity.
 */
class Character {
    //currently supported characters for game
    companion object {
        const val PENGUIN = "penguin"
        const val OWL = "owl"
        const val PUPPY = "puppy"
        const val SQUIRREL = "squirrel"
    }
}
