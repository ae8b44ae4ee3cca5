/*
 * Wraps a single coupon code in a read-only property, matching the JSON shape shown in the doc
 * comment.
 */
package de.belvevel.lib.api.api.params

/**
 * {"couponCode": "code"}
 */
class CouponApiBody constructor(couponCode: String) {
  val couponCode: String

  init {
    this.couponCode = couponCode
  }
}
