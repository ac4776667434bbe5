/*
 * Adds nothing of its own, so Smile.grab in ValeyReadMongoTrait gets the parent's start and stop
 * behaviour.
 */
package com.quamevex.valeyreadmongo

class ValeyReadMongoLifeCycle extends ValeyReadMongoLifeCycleTrait
