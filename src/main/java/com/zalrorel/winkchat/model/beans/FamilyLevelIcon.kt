/*
 * Wraps the level_icon string list in a Serializable holder.
 */
package com.zalrorel.winkchat.model.beans

import java.io.Serializable

class FamilyLevelIcon(val level_icon:List<String>):Serializable
