package solridor.controllers

import play.api.libs.MimeTypes
import play.api.mvc.{Action, Controller}

object Application extends Controller {

  /**
   * The front end's page at the root of the API's mount point; it loads its scripts from assets.
   */
  def index = asset("index.html")

  /**
   * A file of the page from public/ on the class path: the page and its host script (this module), and the linked
   * front end with the npm packages' browser builds (007's build).
   */
  def asset(file: String) = Action {
    Option(if (file.contains("..")) null else getClass.getResourceAsStream("/public/" + file)) match {
      case Some(in) => try Ok(in.readAllBytes).as(MimeTypes.forFileName(file).getOrElse(BINARY)) finally in.close()
      case None => NotFound
    }
  }
}
