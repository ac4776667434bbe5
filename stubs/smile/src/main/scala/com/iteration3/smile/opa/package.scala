// Stand-in for the missing framework's packages opa, allow and mapReduce, which the project only imports.
package com.iteration3.smile

package opa {
  object OpaTypes
  object OpaExternal
}
package allow {
  object Allow
}
package mapReduce {
  object MapReduce
}
