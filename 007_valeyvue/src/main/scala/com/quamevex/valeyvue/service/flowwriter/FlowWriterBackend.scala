/*
 * Client-side calls for flow operations on the backend. Each method of FlowWriterBackend posts one
 * request object to a fixed /valey-api/flow path through BackendService and returns a future of
 * the XMLHttpRequest paired with either an ErrorResponse or the result. Each operation has a
 * companion object holding its Input case class; Create and Reset also have an Output. Each of
 * these types has a toJson writer and a fromJson reader, and the implicit ToJs and FromJs values
 * only forward to those two methods. Optional fields are left out of the JSON when empty and are
 * read back as None when missing or null.
 */
package com.quamevex.valeyvue.service.flowwriter

import com.iteration3.smilejs.BackendService
import org.scalajs.dom.XMLHttpRequest
import com.iteration3.smilejs.ErrorResponse
import com.iteration3.smilejs.ToJs
import com.iteration3.smilejs.FromJs
import com.iteration3.smilejs.fromJsBoolean
import scala.annotation.meta.field
import scala.concurrent.{ Future => ScalaFuture }
import scala.scalajs.js
import js.JSConverters._
import js.annotation._

/**
 * Every method passes false as the third argument to BackendService. The raw XMLHttpRequest comes
 * back in the tuple next to the Either, so a caller gets both the request object and the decoded
 * result.
 */
object FlowWriterBackend {

  /**
   * The post is typed with Create.Output, so on success the Right side holds a decoded Output
   * carrying the new flowId.
   */
  def create(input: Create.Input): ScalaFuture[(XMLHttpRequest, Either[ErrorResponse, Create.Output])] =
    BackendService.post[Create.Input, Create.Output](s"/valey-api/flow/create", input, false)

  /**
   * On success the Right side holds newFlowId, decoded by Reset.Output.fromJson.
   */
  def reset(input: Reset.Input): ScalaFuture[(XMLHttpRequest, Either[ErrorResponse, Reset.Output])] =
    BackendService.post[Reset.Input, Reset.Output](s"/valey-api/flow/reset", input, false)

  /**
   * The reply is typed as a plain Boolean rather than a case class, so this operation defines only
   * an Input.
   */
  def canCreateDocument(input: CanCreateDocument.Input): ScalaFuture[(XMLHttpRequest, Either[ErrorResponse, Boolean])] =
    BackendService.post[CanCreateDocument.Input, Boolean](s"/valey-api/flow/can-create-document", input, false)

  /**
   * This method and all those below use postString, whose Right side is a String instead of a
   * decoded object; none of these operations defines an Output type.
   */
  def recheck(input: Recheck.Input): ScalaFuture[(XMLHttpRequest, Either[ErrorResponse, String])] =
    BackendService.postString[Recheck.Input](s"/valey-api/flow/recheck", input, false)

  def rescue(input: Rescue.Input): ScalaFuture[(XMLHttpRequest, Either[ErrorResponse, String])] =
    BackendService.postString[Rescue.Input](s"/valey-api/flow/rescue", input, false)

  def forceComplete(input: ForceComplete.Input): ScalaFuture[(XMLHttpRequest, Either[ErrorResponse, String])] =
    BackendService.postString[ForceComplete.Input](s"/valey-api/flow/force-complete", input, false)

  def cancel(input: Cancel.Input): ScalaFuture[(XMLHttpRequest, Either[ErrorResponse, String])] =
    BackendService.postString[Cancel.Input](s"/valey-api/flow/cancel", input, false)

  def addComment(input: AddComment.Input): ScalaFuture[(XMLHttpRequest, Either[ErrorResponse, String])] =
    BackendService.postString[AddComment.Input](s"/valey-api/flow/add-comment", input, false)

  def changePriority(input: ChangePriority.Input): ScalaFuture[(XMLHttpRequest, Either[ErrorResponse, String])] =
    BackendService.postString[ChangePriority.Input](s"/valey-api/flow/change-priority", input, false)

  def fireConnectorIfPossible(input: FireConnectorIfPossible.Input): ScalaFuture[(XMLHttpRequest, Either[ErrorResponse, String])] =
    BackendService.postString[FireConnectorIfPossible.Input](s"/valey-api/flow/fire-connector-if-possible", input, false)

  def cancelIfPossible(input: CancelIfPossible.Input): ScalaFuture[(XMLHttpRequest, Either[ErrorResponse, String])] =
    BackendService.postString[CancelIfPossible.Input](s"/valey-api/flow/cancel-if-possible", input, false)

  def recreate(input: Recreate.Input): ScalaFuture[(XMLHttpRequest, Either[ErrorResponse, String])] =
    BackendService.postString[Recreate.Input](s"/valey-api/flow/recreate", input, false)
}

object Create {

  case class Input (
      @(JSExport @field) fqFlowName : String
    , @(JSExport @field) netName : String
    , @(JSExport @field) priority : Int
    , @(JSExport @field) initDocument : String
    , teamCode : Option[String] = None
    , source : Option[String] = None
    , whoCreated : Option[String] = None
    , parentTaskId : Option[String] = None
    , withFlowId : Option[String] = None  
  ) {
    /**
     * Exported under the plain field name, so JS reads teamCode and gets undefined when the Option
     * is None; the four getters below follow the same pattern.
     */
    @JSExport("teamCode") def teamCodeJS : js.UndefOr[String] = teamCode.orUndefined
    @JSExport("source") def sourceJS : js.UndefOr[String] = source.orUndefined
    @JSExport("whoCreated") def whoCreatedJS : js.UndefOr[String] = whoCreated.orUndefined
    @JSExport("parentTaskId") def parentTaskIdJS : js.UndefOr[String] = parentTaskId.orUndefined
    @JSExport("withFlowId") def withFlowIdJS : js.UndefOr[String] = withFlowId.orUndefined

    /**
     * Builds the request body key by key: the four required fields are always written, and each
     * optional one only when it is defined. For example, Input("a.b", "n", 2, "{}", teamCode =
     * Some("t")) yields the keys fqFlowName, netName, priority, initDocument and teamCode, with no
     * source, whoCreated, parentTaskId or withFlowId keys at all.
     */
    def toJson : js.Dynamic = {
      val ret = js.Dynamic.literal()
      
      ret.updateDynamic("fqFlowName")(fqFlowName)
      ret.updateDynamic("netName")(netName)
      ret.updateDynamic("priority")(priority)
      ret.updateDynamic("initDocument")(initDocument)
      // Leaving the key out, rather than writing null, is what lets fromJson map an absent key
      // back to None.
      if( teamCode.isDefined ) {
        ret.updateDynamic("teamCode")(teamCode.get)
      }
      if( source.isDefined ) {
        ret.updateDynamic("source")(source.get)
      }
      if( whoCreated.isDefined ) {
        ret.updateDynamic("whoCreated")(whoCreated.get)
      }
      if( parentTaskId.isDefined ) {
        ret.updateDynamic("parentTaskId")(parentTaskId.get)
      }
      if( withFlowId.isDefined ) {
        ret.updateDynamic("withFlowId")(withFlowId.get)
      }
      
      ret
    }
    
  }

  object Input {
    /**
     * Both implicits only forward to toJson and fromJson, so changing the wire format means
     * editing those two methods alone.
     */
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs( t : Input ) = t.toJson
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs( json : js.Dynamic ) = Input.fromJson(json)
    }

    /**
     * Required fields are taken by casting, without a presence check. Each optional field becomes
     * None when its key is null or undefined; otherwise the value is cast and wrapped in Some.
     * Because this mirrors toJson, fromJson(x.toJson) rebuilds an Input equal to x.
     */
    def fromJson( json : js.Dynamic ) = Input(
        fqFlowName = json.fqFlowName.asInstanceOf[String]
      , netName = json.netName.asInstanceOf[String]
      , priority = json.priority.asInstanceOf[Int]
      , initDocument = json.initDocument.asInstanceOf[String]
      , teamCode = if( json.teamCode != null && !js.isUndefined(json.teamCode) ) json.teamCode.asInstanceOf[js.UndefOr[String]].toOption else None
      , source = if( json.source != null && !js.isUndefined(json.source) ) json.source.asInstanceOf[js.UndefOr[String]].toOption else None
      , whoCreated = if( json.whoCreated != null && !js.isUndefined(json.whoCreated) ) json.whoCreated.asInstanceOf[js.UndefOr[String]].toOption else None
      , parentTaskId = if( json.parentTaskId != null && !js.isUndefined(json.parentTaskId) ) json.parentTaskId.asInstanceOf[js.UndefOr[String]].toOption else None
      , withFlowId = if( json.withFlowId != null && !js.isUndefined(json.withFlowId) ) json.withFlowId.asInstanceOf[js.UndefOr[String]].toOption else None
    )
  } 

  /**
   * Reply of create: the id of the flow the backend made.
   */
  case class Output (
      @(JSExport @field) flowId : String
  ) {
    def toJson : js.Dynamic = {
      val ret = js.Dynamic.literal()
      
      ret.updateDynamic("flowId")(flowId)
      
      ret
    }
    
  }

  object Output {
    implicit val toJs: ToJs[Output] = new ToJs[Output] {
      def toJs( t : Output ) = t.toJson
    }

    implicit val fromJs: FromJs[Output] = new FromJs[Output] {
      def fromJs( json : js.Dynamic ) = Output.fromJson(json)
    }

    def fromJson( json : js.Dynamic ) = Output(
        flowId = json.flowId.asInstanceOf[String]
    )
  } 

}

/**
 * Reset takes an existing flowId, but its reply uses a different field name, newFlowId. The two
 * Output types therefore cannot stand in for each other, even though each holds one string.
 */
object Reset {

  case class Input (
      @(JSExport @field) flowId : String
  ) {
    def toJson : js.Dynamic = {
      val ret = js.Dynamic.literal()
      
      ret.updateDynamic("flowId")(flowId)
      
      ret
    }
    
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs( t : Input ) = t.toJson
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs( json : js.Dynamic ) = Input.fromJson(json)
    }

    def fromJson( json : js.Dynamic ) = Input(
        flowId = json.flowId.asInstanceOf[String]
    )
  } 

  case class Output (
      @(JSExport @field) newFlowId : String
  ) {
    def toJson : js.Dynamic = {
      val ret = js.Dynamic.literal()
      
      ret.updateDynamic("newFlowId")(newFlowId)
      
      ret
    }
    
  }

  object Output {
    implicit val toJs: ToJs[Output] = new ToJs[Output] {
      def toJs( t : Output ) = t.toJson
    }

    implicit val fromJs: FromJs[Output] = new FromJs[Output] {
      def fromJs( json : js.Dynamic ) = Output.fromJson(json)
    }

    def fromJson( json : js.Dynamic ) = Output(
        newFlowId = json.newFlowId.asInstanceOf[String]
    )
  } 

}

/**
 * Only an Input is defined here; canCreateDocument reads the reply as a plain Boolean.
 */
object CanCreateDocument {

  case class Input (
      @(JSExport @field) fqFlowName : String
    , @(JSExport @field) initDocument : String
  ) {
    def toJson : js.Dynamic = {
      val ret = js.Dynamic.literal()
      
      ret.updateDynamic("fqFlowName")(fqFlowName)
      ret.updateDynamic("initDocument")(initDocument)
      
      ret
    }
    
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs( t : Input ) = t.toJson
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs( json : js.Dynamic ) = Input.fromJson(json)
    }

    /**
     * Both fields are required, so both are cast directly, with no null or undefined handling.
     */
    def fromJson( json : js.Dynamic ) = Input(
        fqFlowName = json.fqFlowName.asInstanceOf[String]
      , initDocument = json.initDocument.asInstanceOf[String]
    )
  } 

}

/**
 * The body is just the flow id; recheck returns its reply as an undecoded String.
 */
object Recheck {

  case class Input (
      @(JSExport @field) flowId : String
  ) {
    def toJson : js.Dynamic = {
      val ret = js.Dynamic.literal()
      
      ret.updateDynamic("flowId")(flowId)
      
      ret
    }
    
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs( t : Input ) = t.toJson
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs( json : js.Dynamic ) = Input.fromJson(json)
    }

    def fromJson( json : js.Dynamic ) = Input(
        flowId = json.flowId.asInstanceOf[String]
    )
  } 

}

/**
 * documentJson is a String field, so it goes into the body as a string value, not as a nested JSON
 * object.
 */
object Rescue {

  case class Input (
      @(JSExport @field) flowId : String
    , @(JSExport @field) documentJson : String
  ) {
    def toJson : js.Dynamic = {
      val ret = js.Dynamic.literal()
      
      ret.updateDynamic("flowId")(flowId)
      ret.updateDynamic("documentJson")(documentJson)
      
      ret
    }
    
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs( t : Input ) = t.toJson
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs( json : js.Dynamic ) = Input.fromJson(json)
    }

    def fromJson( json : js.Dynamic ) = Input(
        flowId = json.flowId.asInstanceOf[String]
      , documentJson = json.documentJson.asInstanceOf[String]
    )
  } 

}

object ForceComplete {

  /**
   * flowId is required; comment is optional and defaults to None.
   */
  case class Input (
      @(JSExport @field) flowId : String
    , comment : Option[String] = None
  ) {
    /**
     * Exposes the optional comment to JavaScript as a string or undefined.
     */
    @JSExport("comment") def commentJS : js.UndefOr[String] = comment.orUndefined

    /**
     * comment is written only when defined, so a force-complete without a comment sends a body
     * holding flowId alone.
     */
    def toJson : js.Dynamic = {
      val ret = js.Dynamic.literal()
      
      ret.updateDynamic("flowId")(flowId)
      if( comment.isDefined ) {
        ret.updateDynamic("comment")(comment.get)
      }
      
      ret
    }
    
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs( t : Input ) = t.toJson
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs( json : js.Dynamic ) = Input.fromJson(json)
    }

    /**
     * A comment that is null or undefined in the JSON becomes None, which matches how toJson omits
     * it.
     */
    def fromJson( json : js.Dynamic ) = Input(
        flowId = json.flowId.asInstanceOf[String]
      , comment = if( json.comment != null && !js.isUndefined(json.comment) ) json.comment.asInstanceOf[js.UndefOr[String]].toOption else None
    )
  } 

}

/**
 * Same shape as ForceComplete, with an optional reason in place of the optional comment.
 */
object Cancel {

  case class Input (
      @(JSExport @field) flowId : String
    , reason : Option[String] = None
  ) {
    @JSExport("reason") def reasonJS : js.UndefOr[String] = reason.orUndefined

    /**
     * reason is added only when defined; Cancel.Input("f") sends just the flowId key.
     */
    def toJson : js.Dynamic = {
      val ret = js.Dynamic.literal()
      
      ret.updateDynamic("flowId")(flowId)
      if( reason.isDefined ) {
        ret.updateDynamic("reason")(reason.get)
      }
      
      ret
    }
    
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs( t : Input ) = t.toJson
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs( json : js.Dynamic ) = Input.fromJson(json)
    }

    def fromJson( json : js.Dynamic ) = Input(
        flowId = json.flowId.asInstanceOf[String]
      , reason = if( json.reason != null && !js.isUndefined(json.reason) ) json.reason.asInstanceOf[js.UndefOr[String]].toOption else None
    )
  } 

}

/**
 * Unlike ForceComplete, the comment here is required, and it travels with a userName; all three
 * fields are always written.
 */
object AddComment {

  case class Input (
      @(JSExport @field) flowId : String
    , @(JSExport @field) comment : String
    , @(JSExport @field) userName : String
  ) {
    def toJson : js.Dynamic = {
      val ret = js.Dynamic.literal()
      
      ret.updateDynamic("flowId")(flowId)
      ret.updateDynamic("comment")(comment)
      ret.updateDynamic("userName")(userName)
      
      ret
    }
    
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs( t : Input ) = t.toJson
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs( json : js.Dynamic ) = Input.fromJson(json)
    }

    def fromJson( json : js.Dynamic ) = Input(
        flowId = json.flowId.asInstanceOf[String]
      , comment = json.comment.asInstanceOf[String]
      , userName = json.userName.asInstanceOf[String]
    )
  } 

}

/**
 * priority is an Int and is written as a JS number, the same way as in Create.Input.
 */
object ChangePriority {

  case class Input (
      @(JSExport @field) flowId : String
    , @(JSExport @field) priority : Int
  ) {
    def toJson : js.Dynamic = {
      val ret = js.Dynamic.literal()
      
      ret.updateDynamic("flowId")(flowId)
      ret.updateDynamic("priority")(priority)
      
      ret
    }
    
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs( t : Input ) = t.toJson
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs( json : js.Dynamic ) = Input.fromJson(json)
    }

    /**
     * priority is read by casting the dynamic value to Int, without a range or presence check.
     */
    def fromJson( json : js.Dynamic ) = Input(
        flowId = json.flowId.asInstanceOf[String]
      , priority = json.priority.asInstanceOf[Int]
    )
  } 

}

/**
 * Names a connector together with the flow it belongs to; both fields are always sent.
 */
object FireConnectorIfPossible {

  case class Input (
      @(JSExport @field) flowId : String
    , @(JSExport @field) connectorName : String
  ) {
    def toJson : js.Dynamic = {
      val ret = js.Dynamic.literal()
      
      ret.updateDynamic("flowId")(flowId)
      ret.updateDynamic("connectorName")(connectorName)
      
      ret
    }
    
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs( t : Input ) = t.toJson
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs( json : js.Dynamic ) = Input.fromJson(json)
    }

    def fromJson( json : js.Dynamic ) = Input(
        flowId = json.flowId.asInstanceOf[String]
      , connectorName = json.connectorName.asInstanceOf[String]
    )
  } 

}

/**
 * Same single-field body as Recheck and Recreate, but a distinct type, so cancelIfPossible
 * resolves its own ToJs instance.
 */
object CancelIfPossible {

  case class Input (
      @(JSExport @field) flowId : String
  ) {
    def toJson : js.Dynamic = {
      val ret = js.Dynamic.literal()
      
      ret.updateDynamic("flowId")(flowId)
      
      ret
    }
    
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs( t : Input ) = t.toJson
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs( json : js.Dynamic ) = Input.fromJson(json)
    }

    def fromJson( json : js.Dynamic ) = Input(
        flowId = json.flowId.asInstanceOf[String]
    )
  } 

}

/**
 * The body is only the flowId. recreate returns its reply as an unparsed String, unlike reset,
 * whose reply is decoded into newFlowId.
 */
object Recreate {

  case class Input (
      @(JSExport @field) flowId : String
  ) {
    def toJson : js.Dynamic = {
      val ret = js.Dynamic.literal()
      
      ret.updateDynamic("flowId")(flowId)
      
      ret
    }
    
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs( t : Input ) = t.toJson
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs( json : js.Dynamic ) = Input.fromJson(json)
    }

    /**
     * Reads back the single flowId field that toJson writes.
     */
    def fromJson( json : js.Dynamic ) = Input(
        flowId = json.flowId.asInstanceOf[String]
    )
  } 

}
