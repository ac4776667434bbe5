// Stand-in for the missing framework's constraint checker.
package com.iteration3.smile

package object common {
  type Constraint = () => Boolean
  type Constraints = Map[String, Constraint]
  type Messages = Map[String, Any]
}

package common {
  object ConstraintsCheker {
    type Constraints = Map[String, () => Boolean]

    private def passes(v: Any): Boolean = v match {
      case f: Function0[_] => f() == true
      case b: Boolean => b
      case _ => true
    }

    /** Every failing constraint, in the map's order, with its message ("failed:" + key when none is given). */
    def checkConstraints(constraints: collection.Map[_, _], messages: collection.Map[_, _]): Map[String, String] = {
      val m = messages.asInstanceOf[collection.Map[Any, Any]]
      val failed = constraints.toList.collect {
        case (k, v) if !passes(v) => k.toString -> m.get(k).map(_.toString).getOrElse("failed:" + k)
      }
      scala.collection.immutable.ListMap(failed: _*)
    }

    def checkConstraints(constraints: collection.Map[_, _]): collection.Map[_, _] => Map[String, String] =
      messages => checkConstraints(constraints, messages)

    /** Stops at the first failing constraint and returns its name. */
    def checkConstraintsFailFirst(constraints: collection.Map[String, () => Boolean]): Option[String] =
      constraints.find { case (_, c) => !c() }.map(_._1)
  }

  object Constraint { type Constraint = common.Constraint }
  object Constraints {
    type ConstraintPath = String
    type ErrorMessage = String
    type Constraint = common.Constraint
  }
  trait ConstraintDescriptor
  trait FieldConstraint
  trait ObjectConstraint
  object Idioms
}
