package solridor

/**
 * Takes its module name, conf and lifecycle from SolriDorTrait.
 */
object SolriDorObject extends SolriDorTrait {

}
