// Stand-in for the missing framework's projection fixture: the handlers a test fires events at.
package com.iteration3.smile.test

import com.iteration3.smile.stream.StreamHandler

trait ProjectionFixture {
  def handlers: StreamHandler
}
