/*
 * Defines a fixed set of flow states as JS-visible singletons, each with an id and a name that are
 * the same string. Conversion to and from JavaScript goes through the id: toJson turns the id into
 * js.Dynamic, and fromJson casts it back to String and resolves it with withId. The implicit ToJs
 * and FromJs instances wrap these two methods. withId and withName map strings to singletons by
 * explicit match and throw on unknown input, while withIdOption and existsId turn that failure
 * into None or false.
 */
package com.quamevex.valeyvue.enums

import com.iteration3.smilejs._

import scala.scalajs.js
import scala.scalajs.js.annotation.JSExport
import scala.util.Try

@js.annotation.ScalaJSDefined
sealed abstract class FlowState(val id: String,
										val name: String) extends js.Object {
/**
 * Computed on first use as the position in FlowState.list, so EXIT_Q gives 3; a state left out of
 * list would get -1.
 */
lazy val index = FlowState.list.indexOf(this)
	def toNameString: String = name.toString
	// The JSON form is the bare id string, not an object, so STARTED serialises as "STARTED".
	def toJson: js.Dynamic = id.asInstanceOf[js.Dynamic]
}

object FlowState {
	/**
	 * Expects the id string written by toJson; an unknown string makes withId throw
	 * IllegalArgumentException.
	 */
	def fromJson(json: js.Dynamic): FlowState = FlowState.withId(json.asInstanceOf[String])
	implicit val toJs: ToJs[FlowState] = new ToJs[FlowState] {
		def toJs(t: FlowState): js.Dynamic = {
			t.toJson
		}
	}
	implicit val fromJs: FromJs[FlowState] = new FromJs[FlowState] {
		def fromJs(json: js.Dynamic): FlowState = {
			fromJson(json)
		}
	}
	/**
	 * Every instance's id is matched by withId, so this extractor yields Some of the same state
	 * for all eight, enabling patterns like case FlowState(s).
	 */
	def unapply(x: FlowState) = FlowState.withIdOption(x.id)

	@js.annotation.ScalaJSDefined
	object CREATED extends FlowState("CREATED", "CREATED")

	@js.annotation.ScalaJSDefined
	object STARTED extends FlowState("STARTED", "STARTED")

	@js.annotation.ScalaJSDefined
	object EXCEPTION_Q extends FlowState("EXCEPTION_Q", "EXCEPTION_Q")

	@js.annotation.ScalaJSDefined
	object EXIT_Q extends FlowState("EXIT_Q", "EXIT_Q")

	@js.annotation.ScalaJSDefined
	object PENDING_CANCELLED extends FlowState("PENDING_CANCELLED", "PENDING_CANCELLED")

	@js.annotation.ScalaJSDefined
	object COMPLETED extends FlowState("COMPLETED", "COMPLETED")

	@js.annotation.ScalaJSDefined
	object FORCE_COMPLETED extends FlowState("FORCE_COMPLETED", "FORCE_COMPLETED")

	@js.annotation.ScalaJSDefined
	object CANCELLED extends FlowState("CANCELLED", "CANCELLED")

	@JSExport
	val list: List[FlowState] = List(
		CREATED,
		STARTED,
		EXCEPTION_Q,
		EXIT_Q,
		PENDING_CANCELLED,
		COMPLETED,
		FORCE_COMPLETED,
		CANCELLED
	)

	/**
	 * idList and nameList repeat the ids as JS arrays in the same order as list, and must be kept
	 * in step with list and the match arms by hand.
	 */
	@JSExport
	val idList: js.Array[String] = js.Array(
		"CREATED",
		"STARTED",
		"EXCEPTION_Q",
		"EXIT_Q",
		"PENDING_CANCELLED",
		"COMPLETED",
		"FORCE_COMPLETED",
		"CANCELLED"
	)
	@JSExport
	val nameList: js.Array[String] = js.Array(
		"CREATED",
		"STARTED",
		"EXCEPTION_Q",
		"EXIT_Q",
		"PENDING_CANCELLED",
		"COMPLETED",
		"FORCE_COMPLETED",
		"CANCELLED"
	)

	@JSExport
			/**
			  * Returns the FlowState with the given id
			  *
			  * @example FlowState.withId("CREATED") => CREATED
			  * @throws IllegalArgumentException if id is not found
			  */
	def withId(id: String): FlowState = {
		// A null id fails here with IllegalArgumentException, the same type as an unknown id, so
		// withIdOption and existsId treat null as absent.
		require(id != null, "id cannot be passed as null")
		id match {
			case "CREATED" => FlowState.CREATED
			case "STARTED" => FlowState.STARTED
			case "EXCEPTION_Q" => FlowState.EXCEPTION_Q
			case "EXIT_Q" => FlowState.EXIT_Q
			case "PENDING_CANCELLED" => FlowState.PENDING_CANCELLED
			case "COMPLETED" => FlowState.COMPLETED
			case "FORCE_COMPLETED" => FlowState.FORCE_COMPLETED
			case "CANCELLED" => FlowState.CANCELLED
			// Matching is exact and case-sensitive, so "created" ends up here and throws.
			case _ => throw new IllegalArgumentException(s"Invalid id for com.quamevex.valeyvue.enums.FlowState : $id")
		}
	}

	@JSExport
			/**
			  * Returns the FlowState with the given name
			  *
			  * @example FlowState.withName("CREATED") => CREATED
			  * @throws IllegalArgumentException if name is not found
			  */
	def withName(name: String): FlowState = {
		// Each name equals its id, so this match gives the same results as withId.
		require(name != null, "name cannot be passed as null")
		name match {
			case "CREATED" => FlowState.CREATED
			case "STARTED" => FlowState.STARTED
			case "EXCEPTION_Q" => FlowState.EXCEPTION_Q
			case "EXIT_Q" => FlowState.EXIT_Q
			case "PENDING_CANCELLED" => FlowState.PENDING_CANCELLED
			case "COMPLETED" => FlowState.COMPLETED
			case "FORCE_COMPLETED" => FlowState.FORCE_COMPLETED
			case "CANCELLED" => FlowState.CANCELLED
			case _ => throw new IllegalArgumentException(s"Invalid name for com.quamevex.valeyvue.enums.FlowState : $name")
		}
	}

	/**
	  * returns a Option of the FlowState with the given id
	  *
	  * @example FlowState.withIdOption("CREATED") => Some(CREATED)
	  * @example FlowState.withIdOption("XYZ")     => None
	  */
	def withIdOption(id: String): Option[FlowState] = Try{FlowState.withId(id)}.toOption

    // Returns false rather than throwing, e.g. existsId("XYZ") or existsId(null).
    @JSExport
    /**
      * returns whether an id is valid or not in this enumeration
      *
      * @example FlowState.existsId("CREATED") => true
      * @example FlowState.existsId("XYZ")     => false
      */
    def existsId(id: String) =  FlowState.withIdOption(id).nonEmpty
}
