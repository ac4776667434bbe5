// Stand-in for the missing framework's time types: DateTime (an instant), CalendarDate (a local date), Period.
package com.iteration3.smile

import java.time.{Instant, LocalDate, OffsetDateTime, ZoneId}
import java.time.format.DateTimeFormatter
import play.api.libs.json._
import scala.util.Try

final class DateTime(val millis: Long) extends Ordered[DateTime] with Serializable {
  def compare(o: DateTime): Int = java.lang.Long.compare(millis, o.millis)
  /** whole seconds from o to this */
  def afterInSeconds(o: DateTime): Int = ((millis - o.millis) / 1000).toInt
  /** whole seconds from this to o */
  def beforeInSeconds(o: DateTime): Int = ((o.millis - millis) / 1000).toInt
  def toCalendarDateLocal: CalendarDate = new CalendarDate(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault).toLocalDate)
  def toDate: java.util.Date = new java.util.Date(millis)
  override def equals(o: Any): Boolean = o match { case d: DateTime => d.millis == millis; case _ => false }
  override def hashCode: Int = millis.hashCode
  override def toString: String =
    DateTime.format.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault))
}

object DateTime {
  private val format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
  def now: DateTime = new DateTime(System.currentTimeMillis)
  def apply(d: java.util.Date): DateTime = new DateTime(d.getTime)
  def parse(s: String): Option[DateTime] =
    Try(new DateTime(OffsetDateTime.parse(s).toInstant.toEpochMilli)).orElse(Try(new DateTime(Instant.parse(s).toEpochMilli))).toOption

  implicit val reads: Reads[DateTime] = new Reads[DateTime] {
    def reads(json: JsValue): JsResult[DateTime] = json match {
      case JsString(s) => parse(s).map(JsSuccess(_)).getOrElse(JsError("error.expected.date.isoformat"))
      case JsNumber(n) => JsSuccess(new DateTime(n.toLong))
      case _ => JsError("error.expected.date")
    }
  }
}

final class CalendarDate(val date: LocalDate) extends Ordered[CalendarDate] with Serializable {
  def compare(o: CalendarDate): Int = date.compareTo(o.date)
  def -(p: Period): CalendarDate = new CalendarDate(date.minusDays(p.days))
  override def equals(o: Any): Boolean = o match { case d: CalendarDate => d.date == date; case _ => false }
  override def hashCode: Int = date.hashCode
  /** yyyy-MM-dd */
  override def toString: String = date.toString
}

object CalendarDate {
  def todayAtLocal: CalendarDate = new CalendarDate(LocalDate.now)
  /** yyyy-MM-dd, or an ISO instant taken as the local date at that instant */
  def parse(s: String): Option[CalendarDate] =
    Try(new CalendarDate(LocalDate.parse(s))).toOption.orElse(DateTime.parse(s).map(_.toCalendarDateLocal))

  implicit val reads: Reads[CalendarDate] = new Reads[CalendarDate] {
    def reads(json: JsValue): JsResult[CalendarDate] = json match {
      case JsString(s) => parse(s).map(JsSuccess(_)).getOrElse(JsError("error.expected.date"))
      case _ => JsError("error.expected.date")
    }
  }
  implicit val writes: Writes[CalendarDate] = new Writes[CalendarDate] {
    def writes(d: CalendarDate): JsValue = JsString(d.toString)
  }
}

final class Period(val days: Int) extends Serializable

object Period {
  def days(n: Int): Period = new Period(n)
}
