// Stand-in for the missing framework's primitive package: enum bases and the time type aliases.
package com.iteration3.smile

package object primitive {
  type DateTime = com.iteration3.smile.DateTime
  type CalendarDate = com.iteration3.smile.CalendarDate
}

package primitive {
  trait SmileEnum {
    def id: String
    def name: String
  }

  trait SmileEnumObject {
    type EnumType <: SmileEnum
    def list: List[EnumType]
    def withId(id: String): EnumType
  }

  object JsonConverters
}
