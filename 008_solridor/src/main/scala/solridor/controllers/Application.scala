package solridor.controllers

import play.api.mvc.{Action, Controller}

object Application extends Controller {

  /**
   * The page at the root of the API's mount point; a plain page until the front end's page is served here.
   */
  def index = Action {
    Ok("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Valey</title></head><body><h1>Valey</h1><p>The Valey API answers under this path.</p></body></html>").as(HTML)
  }
}
