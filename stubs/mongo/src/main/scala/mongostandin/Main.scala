// Stand-in for a MongoDB server: mongo-java-server (memory backend) on 127.0.0.1, port from the first
// argument or 27017. Data lives as long as the process.
package mongostandin

import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend

object Main {
  def main(args: Array[String]): Unit = {
    val port = args.headOption.map(_.toInt).getOrElse(27017)
    val server = new MongoServer(new MemoryBackend())
    server.bind("127.0.0.1", port)
    sys.addShutdownHook(server.shutdownNow())
    println(s"Mongo stand-in listening on 127.0.0.1:$port")
    Thread.currentThread.join()
  }
}
