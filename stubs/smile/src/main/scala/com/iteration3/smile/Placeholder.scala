package com.iteration3.smile
object Placeholder
