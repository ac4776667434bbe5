package com.quamevex.valeymongo

import com.iteration3.smile.Conf
import com.iteration3.smile.mongo.MongoGateway
import com.mongodb.{MongoClient, MongoClientOptions, ServerAddress}

/**
 * The write model's database, from the settings under "ValeyMongo.": host, port and dbName (must),
 * connectionPerHost, socketTimeout and connectTimeout (optional). Connected once, on first use.
 */
object ValeyMongoGateway extends MongoGateway {
  val getDb = {
    val conf = Conf(ValeyMongoMeta.moduleName)

    val host = conf getStringMust "host"
    val port = conf getIntMust "port"
    val dbName = conf getStringMust "dbName"

    val options =
      new MongoClientOptions.Builder()
        .connectionsPerHost(conf getInt "connectionPerHost" getOrElse 50)
        .socketTimeout(conf getInt "socketTimeout" getOrElse 60000)
        .connectTimeout(conf getInt "connectTimeout" getOrElse 10000)
        .build()
    new MongoClient(new ServerAddress(host, port), options) getDB dbName
  }
}
