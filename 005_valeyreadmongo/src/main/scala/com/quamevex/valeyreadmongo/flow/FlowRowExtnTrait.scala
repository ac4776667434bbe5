/*
 * Declares an empty trait that FlowRowExtn extends.
 */
package com.quamevex.valeyreadmongo.flow

trait FlowRowExtnTrait
