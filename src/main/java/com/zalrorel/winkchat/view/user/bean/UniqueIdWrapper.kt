/*
 * Carries a list of UniqueNoBean entries as a single object.
 */
package com.zalrorel.winkchat.view.user.bean

class UniqueIdWrapper(
  val list: List<UniqueNoBean>,
)
