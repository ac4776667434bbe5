/*
 * Builds one configuration that points all three Mongo gateways at a single in-memory Mongo server
 * in this JVM and lets the HTTP server take a free port. The test then checks that Main.start
 * creates the named indexes on the read-model collections.
 */
package com.quamevex.valeyapp

import com.quamevex.valeyreadmongo.ValeyReadMongoGateway
import com.typesafe.config.ConfigFactory
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import org.junit.Assert._
import org.junit.Test
import scala.collection.JavaConverters._

object MainTest {
  /** one in-process Mongo for the JVM: the gateways connect once */
  lazy val port = new MongoServer(new MemoryBackend()).bind().getPort
  /**
   * Port 0 lets the system pick a free port. The parsed settings win, and everything else comes
   * from the loaded application config.
   */
  def conf = ConfigFactory.parseString(s"ValeyReadMongo.port = $port, ValeyStream.port = $port, ValeyMongo.port = $port, SolriDor.http.port = 0")
    .withFallback(ConfigFactory.load())
}

class MainTest {
  @Test def startEnsuresTheReadModelIndices(): Unit = {
    Main.start(MainTest.conf)
    // The index names as Mongo reports them; _id_ is the index Mongo creates on every collection.
    def indices(c: String) = ValeyReadMongoGateway.getDb.getCollection(c).getIndexInfo.asScala.map(_.get("name")).toSet
    assertEquals(Set("_id_", "fqFlowNameIndx", "displayIdIndx", "stateIndx", "sourceFlowIndx", "parentTaskIndx",
      "createdDateIndx", "updatedDateIndx"), indices("flow"))
    assertEquals(Set("_id_", "fqFlowNameIndx", "sourceFlowIndx", "flowIndx", "parentTaskIndx", "createdDateIndx"), indices("task"))
    assertEquals(Set("_id_", "sourceFlowIdIndx", "flowIndx"), indices("flow-error"))
    assertEquals(Set("_id_", "sourceFlowIdIndx", "taskIndx"), indices("task-error"))
    Main.stop()
  }
}
