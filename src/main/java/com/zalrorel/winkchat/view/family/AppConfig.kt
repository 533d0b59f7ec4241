package com.zalrorel.winkchat.view.family

/**
 * Family settings of the app: from family_createRoomLv on, a family may open its own voice room
 * (FamilyActivity).
 */
object AppConfig {
    @JvmField
    var family_createRoomLv = 1
}
