/*
 * Declares an empty trait; mixing it in adds no members.
 */
package com.quamevex.valeyreadmongo.task

trait TaskRowExtnTrait {

}
