/*
 * Holds the address of the web Ludo game page that the running screen loads.
 */
package com.zalrorel.winkchat.chatRoom.ludo

const val GAME_URL = "https://games.example/ludo-h5/index.html"
