package com.quamevex

/** Imported by the read model's FlowRow; the project's enums live in com.quamevex.valey.enums. */
package object enums
