/*
 * Opens a single MongoDB connection from this module's configuration and exposes the named
 * database. Host, port and database name come from required keys. The pool size and the socket and
 * connect timeouts (milliseconds) fall back to 50, 60000 and 10000 when they are not set.
 */
package com.quamevex.valeyreadmongo

import com.iteration3.smile.mongo.MongoGateway
import com.mongodb.{MongoClient, MongoClientOptions, ServerAddress}

object ValeyReadMongoGateway extends MongoGateway {
  /**
   * This is a plain val, so the client and database handle are built once, when the object is
   * first accessed.
   */
  val getDb = {
    val conf = ValeyReadMongoObject.conf

    val host = conf getStringMust "host"
    val port = conf getIntMust "port"
    val dbName = conf getStringMust "dbName"

    val serverAddress = new ServerAddress(host, port)
    val options =
      new MongoClientOptions.Builder()
        .connectionsPerHost(conf getInt "connectionPerHost" getOrElse 50)
        .socketTimeout(conf getInt "socketTimeout" getOrElse 60000)
        .connectTimeout(conf getInt "connectTimeout" getOrElse 10000)
        .build()
    new MongoClient(serverAddress, options) getDB dbName
  }
}
