/*
 * The module object; all its members come from ValeyStreamTrait.
 */
package com.quamevex.valeystream

object ValeyStreamObject extends ValeyStreamTrait
