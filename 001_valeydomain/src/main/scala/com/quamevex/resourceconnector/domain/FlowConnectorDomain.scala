package com.quamevex.resourceconnector.domain

import com.iteration3.Smile
import com.typesafe.config.{Config, ConfigObject}

import scala.collection.JavaConverters._

/** A queue a user works: the tasks of that name in the flows of that team. */
case class WorkerQueue(teamCode: String, taskName: String)

/** The directory of teams, their flows and users, that decides who may create, pull and be given which tasks. */
trait FlowConnectorDomain {
  def teamCodeExistForFlowName(teamCode: String, fqFlowName: String): Boolean

  def userCanWorkOnTask(teamCode: String, fqFlowName: String, taskName: String, userName: String): Boolean

  /** the queue size of the role when the user holds it in the team, else 0 */
  def getMaxTaskSizeByRoleName(userName: String, teamCode: String, roleName: String): Int

  def getTaskListForWorker(userName: String): List[WorkerQueue]

  /** the sub-team (or else the team itself) that runs the child flow */
  def getSubTeamCode(teamCode: String, childFlowName: String): Option[String]

  /** the users who work that task's queue in the team */
  def getUserListForTask(teamCode: String, fqFlowName: String, taskName: String): List[String]
}

/**
 * Reads the directory from the settings under "ResourceConnector", e.g.
 * {{{
 * ResourceConnector {
 *   teams { T1 { flows = ["Shop::Order"], subTeams = ["T2"] }, T2 { flows = ["Shop::Ship"] } }
 *   users { ann { teams { T1 { roles = ["clerk"], queues = ["Shop::Order.Review"] } } } }
 *   queueSizes { clerk = 5 }
 * }
 * }}}
 * where a queue is the task's fq name (fq flow name "." task name).
 */
class FlowConnectorDomainCode extends FlowConnectorDomain {
  private case class Team(flows: List[String], subTeams: List[String])
  private case class Member(roles: List[String], queues: List[String])

  private val conf = Smile.rawConfig()
  private def objects(c: Config, path: String): Map[String, Config] =
    if (c.hasPath(path)) c.getObject(path).asScala.toMap.map { case (k, v) => k -> v.asInstanceOf[ConfigObject].toConfig } else Map()
  private def strings(c: Config, path: String): List[String] = if (c.hasPath(path)) c.getStringList(path).asScala.toList else Nil

  private val teams = objects(conf, "ResourceConnector.teams").map { case (k, c) => k -> Team(strings(c, "flows"), strings(c, "subTeams")) }
  private val users = objects(conf, "ResourceConnector.users").map { case (u, c) =>
    u -> objects(c, "teams").map { case (t, m) => t -> Member(strings(m, "roles"), strings(m, "queues")) }
  }
  private val queueSizes: Map[String, Int] = if (!conf.hasPath("ResourceConnector.queueSizes")) Map() else
    conf.getObject("ResourceConnector.queueSizes").asScala.toMap.map { case (r, v) => r -> v.unwrapped.asInstanceOf[Number].intValue }

  private def member(userName: String, teamCode: String) = users.get(userName).flatMap(_.get(teamCode))

  def teamCodeExistForFlowName(teamCode: String, fqFlowName: String): Boolean = teams.get(teamCode).exists(_.flows.contains(fqFlowName))

  def userCanWorkOnTask(teamCode: String, fqFlowName: String, taskName: String, userName: String): Boolean =
    teamCodeExistForFlowName(teamCode, fqFlowName) && member(userName, teamCode).exists(_.queues.contains(s"$fqFlowName.$taskName"))

  def getMaxTaskSizeByRoleName(userName: String, teamCode: String, roleName: String): Int =
    if (member(userName, teamCode).exists(_.roles.contains(roleName))) queueSizes.getOrElse(roleName, 0) else 0

  def getTaskListForWorker(userName: String): List[WorkerQueue] = users.getOrElse(userName, Map()).toList.sortBy(_._1).flatMap {
    case (teamCode, m) => m.queues.map(q => WorkerQueue(teamCode, q.substring(q.lastIndexOf('.') + 1)))
  }

  def getSubTeamCode(teamCode: String, childFlowName: String): Option[String] =
    (teams.get(teamCode).toList.flatMap(_.subTeams) :+ teamCode).find(teamCodeExistForFlowName(_, childFlowName))

  def getUserListForTask(teamCode: String, fqFlowName: String, taskName: String): List[String] =
    users.keys.toList.sorted.filter(userCanWorkOnTask(teamCode, fqFlowName, taskName, _))
}
